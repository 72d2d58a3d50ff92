/*
 * Lists the entries of the country_array resource and returns the tapped one to the caller. Back
 * closes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.pelratix.aifeng.mehooh.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelratix.aifeng.mehooh.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 选择国家: a pick returns RESULT_OK with "country".
 */
@ContentView(R.layout.activity_choose_country)
public class ChooseCountryActivity extends BaseActivity {
    @ViewInject(R.id.title_tv)
    private TextView titleTv;
    @ViewInject(R.id.listview)
    private ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        initView();
    }

    @Override
    protected void initView() {
        super.initView();
        titleTv.setText(R.string.choose_country);
        // Final so the click listener can index it. The adapter shows this same array, so the
        // position maps straight to the tapped name.
        final String[] countries = getResources().getStringArray(R.array.country_array);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, countries));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Example: tapping the third row returns countries[2] under "country".
                setResult(RESULT_OK, new Intent().putExtra("country", countries[position]));
                exitActivity();
            }
        });
    }

    @Event(value = {R.id.back_iv})
    private void onBtnClick(View v) {
        exitActivity();
    }
}
