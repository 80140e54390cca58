/*
 * Shows two order-message pages in a ViewPager that stays in step with a two-button RadioGroup.
 * The intent's "Source" extra (default 1, values 1 to 4) picks the shop-side fragment for page 0
 * at startup. It also picks the receiver-side fragment for page 1, which is created only when
 * radio_2 is first checked. Checking a radio button moves the pager, and swiping the pager checks
 * the matching button.
 */
package com.zalvitra.app.ui.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.ui.me.fragment.CommentReceiverFragment;
import com.zalvitra.app.ui.me.fragment.CommentShopFragment;
import com.zalvitra.app.ui.me.fragment.PayReceiverFragment;
import com.zalvitra.app.ui.me.fragment.PayShopFragment;
import com.zalvitra.app.ui.me.fragment.ReceiverReceiverFragment;
import com.zalvitra.app.ui.me.fragment.ReceiverShopFragment;
import com.zalvitra.app.ui.me.fragment.SendReceiverFragment;
import com.zalvitra.app.ui.me.fragment.SendShopFragment;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain 消息-订单的二级界面
 */
@ContentView(R.layout.activity_sub_order)
public class SubOrderActivity extends BaseActivity {

  @ViewInject(R.id.radioGroup)
  private RadioGroup mRadioGroup;
  @ViewInject(R.id.viewpager)
  private ViewPager mViewPager;
  @ViewInject(R.id.radio_2)
  private RadioButton radio_2;

  /**
   * The same list instance is handed to MyPagerAdapter, so appending to it and notifying the
   * adapter adds a page.
   */
  private List<Fragment> fragmentList = null;
  MyPagerAdapter adapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before InitViewPager so that InitViewPager's check of radio_1 reaches this
    // listener; the radio_1 branch does not touch fragmentList, which is still null at that
    // moment.
    mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.radio_1:
          mViewPager.setCurrentItem(0);
          break;

        case R.id.radio_2:
          // 第二页在首次切换时才创建
          if (fragmentList.size() == 1) {
            switch (getIntent().getIntExtra("Source", 1)) {
            case 1: // 订单接收记录
              fragmentList.add(new PayReceiverFragment());
              break;
            case 2: // 配送接收记录
              fragmentList.add(new SendReceiverFragment());
              break;
            case 3: // 主动预约接收记录
              fragmentList.add(new ReceiverReceiverFragment());
              break;
            case 4: // 评论
              fragmentList.add(new CommentReceiverFragment());
              break;
            }
            adapter.notifyDataSetChanged();
          }
          // Index 1 is the lazily added receiver page; page 0 is always the shop page.
          mViewPager.setCurrentItem(1);
          break;
        default:
          break;
        }
      }
    });
    InitViewPager();

  }

  public void InitViewPager() {
    fragmentList = new ArrayList<Fragment>();
    // Uses the same "Source" lookup and default as the page-1 switch, so both pages describe the
    // same record kind.
    switch (getIntent().getIntExtra("Source", 1)) {
    case 1: // 订单
      fragmentList.add(new PayShopFragment());
      break;
    case 2: // 配送
      fragmentList.add(new SendShopFragment());
      break;
    case 3: // 预约
      fragmentList.add(new ReceiverShopFragment());
      break;
    case 4:
      fragmentList.add(new CommentShopFragment());
      break;
    }
    adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
    mViewPager.setAdapter(adapter);
    mViewPager.setCurrentItem(0);
    mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    // Checking radio_1 fires the group listener, which sets the pager to page 0 again.
    mRadioGroup.check(R.id.radio_1);
  }

  public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
      // Reflects swipes back onto the radio buttons; RadioGroup.check ignores an id that is
      // already checked, so this does not loop back through the group listener.
      switch (position) {
      case 0:

        mRadioGroup.check(R.id.radio_1);
        break;
      case 1:
        mRadioGroup.check(R.id.radio_2);

        break;
      }

    }

  }

  public class MyPagerAdapter extends FragmentPagerAdapter {

    List<Fragment> list;

    public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
      super(fm);
      this.list = list;
    }

    @Override
    public Fragment getItem(int arg0) {
      return list.get(arg0);
    }

    @Override
    public int getCount() {
      return list.size();
    }
  }

}
