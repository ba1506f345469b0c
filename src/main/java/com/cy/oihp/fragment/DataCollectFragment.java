/*
 * Shows the device search screen. Once the view is inflated, it sets up the title bar, starts a
 * ripple animation on the scan area and registers this fragment as the click listener. The one
 * onClick switch then opens DeviceList from the search text and ZhanghuAnquan from the right bar
 * icon.
 */
package com.cy.oihp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cy.oihp.R;
import com.cy.oihp.activity.DeviceList;
import com.cy.oihp.activity.ZhanghuAnquan;
import com.skyfishjy.library.RippleBackground;

public class DataCollectFragment extends Fragment implements View.OnClickListener {
    private final static String TAG ="DataCollectFragment";
    private final static int MSG_REFRESH = 0x02;

    private RippleBackground mRippleBackground;
    private TextView tv_searchnewdecive;
    private TextView title;
    private ImageView barLeftImage;
    private TextView tv_mescount;
    private ImageView barRightImage;

    public DataCollectFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout is inflated without a parent. The fragment manager then attaches the returned
        // view to the container.
        return inflater.inflate(R.layout.fragment_datacollect, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs first so the bar views exist and the right icon has its listener before the search
        // text is wired.
        initActionBar(view);
        tv_searchnewdecive=view.findViewById(R.id.tv_searchnewdecive);
        mRippleBackground = (RippleBackground) view.findViewById(R.id.scan_content);
        // The ripple starts every time the view is created, so it runs from the moment the screen
        // is shown.
        mRippleBackground.startRippleAnimation();
        tv_searchnewdecive.setOnClickListener(this);

    }

    /**
     * Looks up the shared bar views inside this fragment's layout. It hides the left image and
     * shows the account icon on the right, and only that icon gets a click listener.
     */
    private void initActionBar(View view)
    {
        title = (TextView)view. findViewById(R.id.bar_title);
        title.setText("搜索设备");
        barLeftImage = (ImageView)view. findViewById(R.id.bar_left_image);
        barRightImage = (ImageView)view. findViewById(R.id.bar_right_image);
        barRightImage.setImageResource(R.mipmap.zhanghu);
        barLeftImage.setVisibility(View.GONE);
        barRightImage.setVisibility(View.VISIBLE);
        barRightImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the two views given this listener reach the switch. Any other id falls through and
        // does nothing.
        switch (v.getId()){
            case R.id.tv_searchnewdecive:
                startActivity(new Intent(getContext(), DeviceList.class));
                break;
            case R.id.bar_right_image: //账户安全
                startActivity(new Intent(getContext(), ZhanghuAnquan.class));
                break;
        }

    }
}
