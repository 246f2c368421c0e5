/*
 * Shows a list of user profile entries in a RecyclerView and lets the user edit one by tapping its
 * row. Binding fills each row with the entry's type name, coloured by whether the entry is
 * required, and its current value. A tap picks a dialog by the entry's type: a password form, a
 * free-text editor or a single-choice list. Confirmed edits are sent as authenticated form POSTs
 * on the app-wide Volley queue, with a progress dialog shown until the reply. A successful profile
 * update posts a UserInfoEvent on the default EventBus, while a successful password change shows a
 * message dialog.
 */
package com.cylaza.yidinguser.adapters;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.events.UserInfoEvent;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.StringRequestAuth;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;
import com.cylaza.yidinguser.model.UserInfo;
import com.cylaza.yidinguser.utils.UserUtil;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoAdapter extends RecyclerView.Adapter<UserInfoAdapter.ViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder; onBindViewHolder uses it for colours, which
     * works because RecyclerView creates a holder before binding it.
     */
    private Context context;
    /**
     * Kept by reference, not copied, so getItemCount and binding read the caller's list as it
     * stands at that moment.
     */
    private List<UserInfo> userInfos;

    public UserInfoAdapter(List<UserInfo> userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets this same context, which its dialogs later use to inflate layouts and
        // to show themselves.
        context = parent.getContext();
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_user_info, parent, false);
        UserInfoAdapter.ViewHolder viewHolder = new UserInfoAdapter.ViewHolder(context, view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Storing the entry on the holder lets onClick know which type to edit; a recycled holder
        // gets the new row's entry here.
        holder.userInfo = userInfos.get(position);

        holder.tvTypeName.setText(holder.userInfo.getTypeName());

        // Required entries use one hint colour and optional ones another, so the two kinds look
        // different in the list.
        if (holder.userInfo.isRequired())
            holder.tvTypeName.setTextColor(ContextCompat.getColor(context, R.color.hintColor6));
        else
            holder.tvTypeName.setTextColor(ContextCompat.getColor(context, R.color.hintColor5));

        holder.tvValue.setText(holder.userInfo.getValue());
    }

    @Override
    public int getItemCount() {

        return userInfos.size();
    }


    /**
     * Row holder that also handles taps on the whole row, and owns the edit dialogs and server
     * calls for the entry it shows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        private Context context;

        /**
         * Assigned by ButterKnife.bind in the constructor, not by hand.
         */
        @Bind(R.id.tv_typeName) TextView tvTypeName;
        @Bind(R.id.tv_value) TextView tvValue;

        /**
         * Set in onBindViewHolder; it stays null until the holder is first bound.
         */
        private UserInfo userInfo;

        public ViewHolder(Context context, View view) {
            super(view);

            this.context = context;

            // Must run before either text view is used, since it assigns tvTypeName and tvValue
            // from this item view.
            ButterKnife.bind(this, view);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A type with no case here makes a tap do nothing; name, phoneNumber, email and
            // address all share the free-text editor.
            switch (userInfo.getType()) {
                case "password":
                    openPasswordDialog();
                    break;
                case "name":
                    openTextViewDialog();
                    break;
                case "phoneNumber":
                    openTextViewDialog();
                    break;
                case "email":
                    openTextViewDialog();
                    break;
                case "address":
                    openTextViewDialog();
                    break;
                case "sex":
                    // The sex entry chooses from a fixed string array resource rather than free
                    // text.
                    openSingleChoiseDialog(R.array.sex_array);
                    break;
            }
        }

        public void openPasswordDialog () {
            String title = "修改密码";

            // Inflated with no parent because the dialog hosts it; the ScrollView lets the form
            // scroll when the keyboard takes space.
            ScrollView layout = (ScrollView) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_password_view, null);

            // The positive button gets a null listener here and a real one after show, so a tap on
            // it no longer closes the dialog by itself and a failed check leaves the form open
            // showing its error.
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, null)
                    .create();

            // ADJUST_RESIZE shrinks the window above the soft keyboard instead of letting the
            // keyboard cover the fields.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();

            // AlertDialog installs its buttons when shown, so getButton must follow dialog.show()
            // to return the real button.
            Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            theButton.setOnClickListener(new PasswordListener(dialog));

        }

        public void openSingleChoiseDialog(int items) {
            String title = "选择" + userInfo.getTypeName();
            final String[] array = context.getResources().getStringArray(items);
            // indexOf gives -1 when the current value is not in the array, which leaves no item
            // checked; a value equal to the second item gives 1 and preselects it.
            int defaultValue = Arrays.asList(array).indexOf(userInfo.getValue());

            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setSingleChoiceItems(items, defaultValue, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            // Dismissing does not clear the list, so the checked position is still
                            // readable here.
                            int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                            // nothing selected
                            if (selectedPosition < 0) {
                                return;
                            }
                            // The stored value is the chosen item's text, the same form that
                            // indexOf matched against when opening.
                            String value = array[selectedPosition];

                            updateValue(userInfo.getType(), value, context);
                        }
                    })
                    .show();
        }



        public void openTextViewDialog() {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.dialog_edittext_view, null);

            final EditText editText = (EditText) layout.findViewById(R.id.editText_userinfo);
            // Pre-filled with the current value so the user edits it rather than retyping it.
            editText.setText(userInfo.getValue());

            String title = "输入" + userInfo.getTypeName();

            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setView(layout)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Whatever is typed, an empty string included, is passed on unchanged.
                            String value = editText.getText().toString();
                            updateValue(userInfo.getType(), value, context);
                        }
                    })
                    .create();

            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.show();
        }

        /**
         * Sends one profile field as form params Type and Value; the context argument drives the
         * progress dialog and the error handling.
         */
        private void updateValue(final String type, final String value, final Context context) {
            String tag_json_obj = "json_update_userinfo_req";
            String url = Common.getBaseUrl() + "/api/Account/User/";

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.data_submitting));
            progressDialog.setCanceledOnTouchOutside(false);
            // Back can close the progress dialog, but the request keeps running and its callbacks
            // still call dismiss.
            progressDialog.setCancelable(true);
            progressDialog.show();

            StringRequestAuth request = new StringRequestAuth(Request.Method.POST,url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    // Only this event signals success; the adapter does not change its list or the
                    // row here.
                    EventBus.getDefault().post(new UserInfoEvent());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Showing the error is left to VolleyErrorHelper; the progress dialog is
                    // closed afterwards either way.
                    VolleyErrorHelper.handleError(error, context);
                    progressDialog.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Type", type);
                    params.put("Value", value);
                    return params;
                }
            };


            // The tag labels the request in the app's queue.
            AppController.getInstance().addToRequestQueue(request, tag_json_obj);
        }

        /**
         * Posts the old and new passwords; on failure it shows the server's validation message
         * when one can be read from the reply.
         */
        private void updatePassword(final String oldPassword, final String password) {
            String tag_json_obj = "change_password_req";
            String url = Common.getBaseUrl() + "/api/account/ChangePassword";

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.data_submitting));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(true);
            progressDialog.show();

            StringRequestAuth jsonObjReq = new StringRequestAuth(Request.Method.POST,url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            progressDialog.dismiss();

                            // The OK listener is empty, so pressing it simply closes the success
                            // dialog.
                            AlertDialog dialog = new AlertDialog.Builder(context)
                                    .setMessage(R.string.change_password_success_msg)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create();
                            dialog.show();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse networkResponse = error.networkResponse;
                    // A null networkResponse means no HTTP reply arrived, which is reported as a
                    // network problem rather than a server one.
                    if (networkResponse != null) {
                        try {
                            String responseBody = new String(error.networkResponse.data);
                            JSONObject errorObj = new JSONObject(responseBody);

                            // A body that is not JSON, or has no ModelState, throws into the catch
                            // below, which shows the server-error toast.
                            JSONObject modelState = errorObj.getJSONObject("ModelState");

                            String errorMsg = "";
                            if (!modelState.isNull("")) {
                                errorMsg = modelState.getJSONArray("").getString(0);
                            }
                            // Checked after the first lookup, so a NewPassword message replaces
                            // any earlier one; when both keys hold arrays, the first string of the
                            // NewPassword array is shown.
                            if (!modelState.isNull("model.NewPassword")) {
                                errorMsg = modelState.getJSONArray("model.NewPassword").getString(0);
                            }

                            // A message left empty, because neither key held an entry, falls back
                            // to the generic server toast.
                            if (errorMsg != null && !errorMsg.isEmpty()) {
                                AlertDialog dialog = new AlertDialog.Builder(context)
                                        .setMessage(errorMsg)
                                        .setPositiveButton(R.string.ok, null)
                                        .create();
                                dialog.show();
                            }
                            else {
                                Toast.makeText(context, R.string.server_exception, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.server_exception, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                        Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
                    // Runs on every error path, after any dialog or toast has been shown.
                    progressDialog.dismiss();
                }
            }){

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("oldPassword", oldPassword);
                    params.put("newPassword", password);
                    return params;
                }
            };

            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
        }


        // Password dialog click listener
        class PasswordListener implements View.OnClickListener {

            /**
             * The password dialog; its fields are looked up through it on every click, so each
             * check sees the current input.
             */
            private final Dialog dialog;

            public PasswordListener(Dialog dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                EditText editTextOldPassword = (EditText)dialog.findViewById(R.id.editText_oldPassword);
                String oldPassword = editTextOldPassword.getText().toString();
                EditText editTextPassword = (EditText)dialog.findViewById(R.id.editText_password);
                TextInputLayout passwordWrapper = (TextInputLayout) dialog.findViewById(R.id.passwordWrapper);
                String password = editTextPassword.getText().toString();
                EditText editTextPassword2 = (EditText)dialog.findViewById(R.id.editText_password2);
                TextInputLayout password2Wrapper = (TextInputLayout) dialog.findViewById(R.id.password2Wrapper);
                String password2 = editTextPassword2.getText().toString();

                // Checks run in order: empty, then length, then a match with the confirmation; the
                // first failure shows its error and stops there, leaving the dialog open.
                if (!UserUtil.validatePasswordEmpty(password)){
                    passwordWrapper.setError(context.getString(R.string.password_empty_error));
                }
                else {
                    // setErrorEnabled(false) clears an error left on the field by an earlier
                    // failed tap.
                    passwordWrapper.setErrorEnabled(false);
                    if (!UserUtil.validatePasswordlength(password)){
                        passwordWrapper.setError(context.getString(R.string.password_length_error));
                    }
                    else {
                        passwordWrapper.setErrorEnabled(false);
                        // For example, a new password that is filled and long enough but differs
                        // from the confirmation marks only the second field.
                        if (!UserUtil.validatePasswordEqual(password, password2)) {
                            password2Wrapper.setError(context.getString(R.string.password_equal_error));
                        }
                        else {
                            password2Wrapper.setErrorEnabled(false);

                            // The dialog closes only once all checks pass, and then the old and
                            // new passwords are sent.
                            dialog.dismiss();

                            updatePassword(oldPassword, password);
                        }
                    }
                }
            }
        }

    }
}
