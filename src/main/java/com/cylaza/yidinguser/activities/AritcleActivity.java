/*
 * Shows one article fetched from the server. onCreate binds the views, reads the article id from
 * the launching Intent and calls loadArticle. loadArticle shows a progress dialog, queues a GET
 * request on the app-wide Volley queue, and fills the title and the HTML body when the JSON reply
 * arrives. Both the success and the error callbacks dismiss the dialog.
 */
package com.cylaza.yidinguser.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cylaza.yidinguser.AppController;
import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.helper.Common;
import com.cylaza.yidinguser.helper.VolleyErrorHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AritcleActivity extends AppCompatActivity {
    @Bind(R.id.tv_title)
    TextView tvTitle;
    @Bind(R.id.tv_content)
    TextView tvContent;


    String id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        ButterKnife.bind(this);
        // The id comes from the "id" extra and is appended unencoded to the request path in
        // loadArticle, so it must be set before loadArticle runs.
        id = getIntent().getStringExtra("id");
        loadArticle();
    }

    private void loadArticle() {
        String tag_json_obj = "json_article_req";
        String url = Common.getBaseUrl() + "/api/article/" + id;

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.data_loading));
        progressDialog.setCanceledOnTouchOutside(false);
        // Back can close the dialog, but nothing here cancels the request, so a later reply still
        // fills the views.
        progressDialog.setCancelable(true);
        progressDialog.show();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                try {
                    // Content is HTML and Title is plain text. Content is set first, so a missing
                    // Title still leaves the body shown. A missing key shows the server-error toast.
                    String text = response.getString("Content");
                    tvContent.setText(Html.fromHtml(text));
                    tvTitle.setText(response.getString("Title"));
                } catch (JSONException e) {
                    Toast.makeText(getBaseContext(), R.string.server_exception, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error goes to the shared helper with the base context before the dialog
                // closes, so the dialog is dismissed on this path too.
                VolleyErrorHelper.handleError(error,getBaseContext());
                progressDialog.dismiss();
            }
        }) {
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, tag_json_obj);
    }
}
