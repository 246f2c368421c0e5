/*
 * Builds a screen with a toolbar installed as the activity's action bar above five scrollable
 * tabs, each tab paired with a child fragment in a ViewPager. onCreateView inflates the layout and
 * binds the views. It then sets up the action bar and builds a title list and a fragment list in
 * matching order. Both lists go into one FragmentAdapter, which drives the pager and the tabs.
 * onDestroyView clears the bound views.
 */
package com.cylaza.yidinguser.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cylaza.yidinguser.R;
import com.cylaza.yidinguser.adapters.FragmentAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyQuestionsFragment extends Fragment {
    @Bind(R.id.tool_bar)
    Toolbar toolBar;

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;

    @Bind(R.id.view_pager)
    ViewPager viewPager;

    public MyQuestionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_questions, container, false);
        // Binding must come first, because toolBar, tabLayout and viewPager are null until this
        // call fills them.
        ButterKnife.bind(this, view);



        ((AppCompatActivity) getActivity()).setSupportActionBar(toolBar);

        // Casting requires the hosting activity to be an AppCompatActivity, and the action bar
        // read back here is the toolbar just installed.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home);
        actionBar.setTitle(R.string.my_question);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The titles are kept in the same order as the fragments list below, because both lists go
        // to the adapter together, so title i belongs to page i.
        List<String> titles = new ArrayList<>();
        titles.add(getResources().getString(R.string.my_question_edit));
        titles.add(getResources().getString(R.string.my_question1));
        titles.add(getResources().getString(R.string.my_question2));
        titles.add(getResources().getString(R.string.my_question3));
        titles.add(getResources().getString(R.string.my_question4));


        // Only the first tab is added as selected, matching the pager's initial page 0.
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)), true);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)), false);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)), false);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(3)), false);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(4)), false);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Scrollable mode lets the five tabs run past the screen width instead of squeezing them.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new QuestionsEditFragment());
        fragments.add(new Questions1Fragment());
        fragments.add(new Questions2Fragment());
        fragments.add(new Questions3Fragment());
        fragments.add(new Questions4Fragment());
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragments, titles);
        viewPager.setAdapter(fragmentAdapter);
        // With five pages, a limit of 5 keeps every page created, so swiping away never destroys a
        // tab's list and its loaded data.
        viewPager.setOffscreenPageLimit(5);
        // Links tab taps and page swipes so each follows the other.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabsFromPagerAdapter(fragmentAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after super.onDestroyView so the bound fields are nulled once the view is gone.
        ButterKnife.unbind(this);
    }
}
