/*
 * Pages through the images held in AddCommodityActivity.mImgs, showing each image's bitmap and
 * description. Both this screen and EditTextActivity edit that shared static list in place. The
 * replace button opens SelectImgDialog_1, and its result overwrites the path and bitmap of the
 * image on the current page. The edit button starts EditTextActivity with request code 100, and a
 * result code of 100 causes the pages to be rebuilt.
 */
package com.zalvitra.app.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑图文：
 * 	查看、修改图片，编辑文字
 *
 */
@ContentView(R.layout.edit_image_text_activity)
public class EditImageTextActivity extends BaseActivity{
	@ViewInject(R.id.top_bar_title)
	private TextView mTopBarTitle;
	@ViewInject(R.id.img_vp)
	private ViewPager mImgVp;					//查看改图群图片 
	@ViewInject(R.id.submit)
	private Button mOk;
	
	private SelectImgDialog_1 mDialog;
	
	 /**
	  * Holds one page view per entry in mImgs, in the same order. MainAdapter serves pages from
	  * this list by index.
	  */
	 List<View> mViewLists = new ArrayList<View>();			//将要分页显示的View装入数组中
	 MainAdapter mAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	/**
	 * 初始化 查看图片 数据
	 */
	private void initView()
	{
		mOk.setText("替换");
		setPage();
		// The page to open comes from the "position" extra and defaults to 0.
		mImgVp.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	/**
	 * 根据传入过来的图片(AddCommodityActivity.mImgs)设置页面上的图片和文字信息
	 */
	private void setPage()
	{
		// Page views are rebuilt from mImgs every time, and a new adapter is set. The current
		// page is restored afterwards, and the title is only updated on a page change.
		mViewLists.clear();
		for (int i = 0; i < AddCommodityActivity.mImgs.size(); i++)
		{
			View vChild = getLayout(R.layout.edit_image_text_item);		//循环读取将要编辑上的页面，加入到数组中
			ImageView vImg = (ImageView) vChild.findViewById(R.id.img);
			TextView vText = (TextView) vChild.findViewById(R.id.text);
			ImgFile vImgFile = AddCommodityActivity.mImgs.get(i);  //获取图片对象(bitmap对象)
			vImg.setImageBitmap(vImgFile.bitmap);             //将图片对象放到imageview中
			vText.setText(vImgFile.describe);                 //将图片描述放到TextView中
			mViewLists.add(vChild);							//将设置好图文的页面加入到viewlist中
		}
		// Replacing the adapter sends the pager back to page 0, so the current index is saved
		// before and restored without animation afterwards.
		int vCurrent = mImgVp.getCurrentItem();
		mAdapter = new MainAdapter();
		mImgVp.setAdapter(mAdapter);
		mImgVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			@Override
			public void onPageSelected(int arg0)
			{
				// The title shows a 1-based position. For example, page index 2 of 5 images shows
				// "3/5".
				mTopBarTitle.setText((arg0+1)+"/"+AddCommodityActivity.mImgs.size());
			}
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		mImgVp.setCurrentItem(vCurrent, false);
	}

	/**
	 * 控件点击事件
	 */
	@OnClick({R.id.edit_btn, R.id.submit})
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.submit:    	//替换图片
				dialog();
				break;
			case R.id.edit_btn: 	//编辑图片描述
				Bundle vB = putTitle("图片描述");
				// EditTextActivity reads this index to find which mImgs entry to edit.
				vB.putInt("position", mImgVp.getCurrentItem());  //放入当前的页码
				// Request code 100 is matched in onActivityResult, which rebuilds the pages when
				// the result code is also 100.
				overlay(EditTextActivity.class, vB, 100);
				break;
		}
	}
	
	/**
	 * 修改图片
	 */
	private void dialog()
	{
		/* 弹出对话框 */
		mDialog = new SelectImgDialog_1(this).create(1);
		// The dialog is kept in mDialog. Its results come back to onActivityResult under request
		// codes 0 and 1.
		mDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case 1:
				if (resultCode == Activity.RESULT_OK && null != data)
				{
					/* 返回图片 */
					@SuppressWarnings("unchecked")
					List<ImgFile> vImgs = (List<ImgFile>) data.getSerializableExtra("imgList");
					if (vImgs != null && vImgs.size() > 0)
					{
						// Only the first image of the returned list is used to replace the current
						// one.
						ImgFile vTmp = vImgs.get(0);
						setImg(vTmp);
					}
				}
				break;
			case 0:
				if (Activity.RESULT_OK == resultCode)
				{
					// The path comes from the static field SelectImgDialog_1.mCurrentPhotoPath.
					// The bitmap is loaded in reduced form, and the file is then registered with
					// the gallery.
					ImgFile vTmp = new ImgFile(SelectImgDialog_1.mCurrentPhotoPath, PictureUtil.getSmallBitmap(SelectImgDialog_1.mCurrentPhotoPath));
					setImg(vTmp);
					PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
				}
				break;
			case 100://修改图片描述成功返回
				if(resultCode == 100){
					setPage();
				}
				break;
		}
	}
	
	/**
	 * 替换当前页的照片
	 * @param vImgFile：新照片
	 */
	private void setImg(final ImgFile vImgFile)
	{
		// The existing ImgFile is changed in place, so its description is kept and
		// AddCommodityActivity sees the new path and bitmap.
		ImgFile vTmp = AddCommodityActivity.mImgs.get(mImgVp.getCurrentItem());			//获取老的照片
		vTmp.path = vImgFile.path;
		vTmp.bitmap = vImgFile.bitmap;											//将老的对象设置为新对象
		// The pages are rebuilt so that the new bitmap is shown, and setPage keeps the current
		// page.
		setPage();
	}
	
	/**
	 * 适配器
	 */
	private class MainAdapter extends PagerAdapter{

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View vChild = mViewLists.get(position);
			// The same view instance is added back each time its page is shown again.
			container.addView(vChild, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return vChild;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			container.removeView(mViewLists.get(position));
		}
		
		@Override
		public int getCount()
		{
			return mViewLists.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) { return (arg0 == arg1); }

	}
}
