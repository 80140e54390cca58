/*
 * Builds or edits a commodity listing made of a title, a description, rows of specifications and a
 * set of described images, and submits it to the server. Typing a title runs a paged name search
 * whose hits appear in a popup under the title. Picking a hit, or opening the screen with a
 * nonzero GoodsId extra, fetches that commodity (task 1026) and fills the form, downloading its
 * images on background threads. On submit the specification rows are checked and the images are
 * uploaded; each upload reply (1017) adds a path to mImgTexts, and the finish reply (1018) posts
 * everything as JSON strings (1045). The static mImgs list is the state shared by the thumbnail
 * grid, the image picker (through Bimp.tempSelectBitmap) and the edit screen, and onDestroy clears
 * it.
 */
package com.zalvitra.app.ui.me;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.base.C;
import com.zalvitra.app.model.Commodity;
import com.zalvitra.app.model.CommodityName;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.ImgText;
import com.zalvitra.app.model.Specification;
import com.zalvitra.app.model.TextImage;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.ui.custom.SelectImgDialog;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.ui.custom.imageBrowser.ImageItem;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.CheckForm;
import com.zalvitra.app.util.FileUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.LogUtil;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@ContentView(R.layout.add_commodity_activity)
public class AddCommodityActivity extends BaseActivity
{

    private SelectImgDialog   mDialog;

    /**
     * Public and static so other screens can read and change the picked images; it is rebuilt in
     * onCreate and set to null in onDestroy.
     */
    public static List<ImgFile> mImgs;

    @ViewInject(R.id.title)
    private EditText          mTitle;

    @ViewInject(R.id.info)
    private EditText          mInfo;

    @ViewInject(R.id.imgs)
    private GridView          mGridView;
    @ViewInject(R.id.container)
    private LinearLayout      mContainer;

    private String            mImgUrls         = "";                               // 图片地址

    private ImageAdapter      mAdapter;

    /**
     * Id of the commodity being edited, taken from the GoodsId extra; 0 means a new commodity and
     * is sent as "0" in submit.
     */
    private int mGoodsId;
	
    /**
     * Page size of the name search; the popup shows a load-more row only when the list holds at
     * least this many entries.
     */
    private int mPageSize = 3;  
    
    /**
     * Next page to ask for; reset to 1 on each title edit and raised by one each time a result
     * page is shown.
     */
    private int mPageIndex = 1;

    /**
     * When false, the next title change does not start a search; setData clears it so that filling
     * the title from server data doesn't reopen the popup.
     */
    private boolean isSearch = true;
    
    /**
     * Upload results in upload order; entry i is matched with mImgs entry i by the 1017 handler.
     */
    private List<ImgText>     mImgTexts        = new ArrayList<ImgText>();
    /**
     * Last searched keyword, reused by the load-more row to fetch the following page.
     */
    private String nameKeyword = "";
    private PopupWindow pWindow;
    private View pView;
    private CommodityAdapter mCommodifyAdapter;
    private PullDownListView mListView;
    private int classifyId;
    
    private String mShopType = "1";

    @ViewInject(R.id.edit_del)
    private ImageView mEditDel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mImgs = new ArrayList<ImgFile>();
        
        mGoodsId = getIntent().getIntExtra("GoodsId", 0);        
        mShopType = getIntent().getStringExtra("ShopType");
        
        mAdapter = new ImageAdapter();
        mGridView.setAdapter(mAdapter);
        
        classifyId = getIntent().getIntExtra("classifyId", 0);
        
        mTitle.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
            	// setText runs this watcher synchronously, so the flag skips exactly the one
            	// change made by setData before it is set back to true below.
            	if (isSearch) {
            		if (s.toString().length() > 0) {
            			mEditDel.setVisibility(View.VISIBLE);
            			mPageIndex = 1;
            			nameKeyword = s.toString();
            			// Each keystroke restarts at page 1, so processSearchResultPop replaces
            			// the popup list instead of appending to it.
            			searchCommodityByName(nameKeyword);
            		} else {
            			// An empty title hides the clear button and starts no search.
            			mEditDel.setVisibility(View.INVISIBLE);
            		}            		
            	}
                isSearch = true; // 下次继续进行商品名称搜索
            }
        });
        
        mEditDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text goes through the watcher above, which hides this button
				// again.
				mTitle.setText("");
			}
		});
        
        // A nonzero id opens the screen in edit mode; the reply arrives as task 1026 and is
        // handled by setData.
        if (mGoodsId != 0) {
        	searchCommodityById(mGoodsId + "");
        }
        
    }
    
    private void searchCommodityByName(String commodifyName) {
    	HashMap<String, String> map = new HashMap<String, String>();    	
		map.put("GoodsName", commodifyName);
		map.put("ClassId", classifyId + "");
		map.put("ShopType", mShopType);
		map.put("PageIndex", mPageIndex + "");
		map.put("PageSize", mPageSize + "");
		// The reply comes back to onTaskComplete as task 1062.
		doTaskAsync(1062, "/goods/AppApi/GetGoodsName", map);
    }
    
    private void searchCommodityById(String goodsId) {
    	HashMap<String, String> map = new HashMap<String, String>();    	
		map.put("CommodityId", goodsId);
		map.put("Token", BaseApp.token);
		// The reply comes back to onTaskComplete as task 1026.
		doTaskAsync(1026, "/goods/AppApi/CommodityDetail", map);
    }
    
    /**
     * Shows one page of name-search results, creating the popup and its adapter on first use so
     * later pages reuse the same list.
     */
    private void processSearchResultPop(List<CommodityName> dataList) {
    	if(pWindow == null){
			mCommodifyAdapter = new CommodityAdapter();
			pView = getLayout(R.layout.layout_search_pop);
			mListView = (PullDownListView) pView.findViewById(R.id.list);
			mListView.setAdapter(mCommodifyAdapter);
			
			// Full width, 300 pixels high and focusable, so the popup takes touches while it is
			// open.
			pWindow = new PopupWindow(pView, ViewGroup.LayoutParams.FILL_PARENT, 300 ,true);		
			pWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.black));
			pWindow.setTouchable(true);
			pWindow.setOutsideTouchable(true);
		}
    	
    	// Page 1 replaces the list and later pages append to it; after a page is shown the index
    	// moves on, so the load-more row asks for the page after it.
    	if (mPageIndex == 1) {
    		mCommodifyAdapter.changeList(dataList);
    	} else {
    		mCommodifyAdapter.updateList(dataList);
    	}    	
    	
    	mPageIndex ++;
    	pWindow.showAsDropDown(mTitle);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // mImgs is static, so clearing and nulling it here keeps bitmaps from outliving the
        // activity; ImageAdapter.getCount treats null as empty.
        if (mImgs != null)
        {
            mImgs.clear();
            mImgs = null;
        }
        if (pWindow != null) {
        	if (pWindow.isShowing()) {
				pWindow.dismiss();
			}
        	pWindow = null;
        }
    }

    @OnClick({R.id.submit, R.id.add_img, R.id.add_specification})
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.submit:
                // Goes on only when CheckForm does not report the title or description as empty.
                if (!CheckForm.getInstance().isEmptys(mTitle, mInfo))
                {
                    // At least one specification row must exist before anything is uploaded.
                    if (mContainer.getChildCount() == 0)
                    {
                        toast("请添加商品型号");
                        return;
                    }

                    // Rebuilt on each submit from the rows on screen, so rows deleted since the
                    // last try are left out.
                    mSpecifications = new ArrayList<Specification>();

                    // 将型号添加
                    for (int i = 0; i < mContainer.getChildCount(); i++)
                    {
                        final View vChild = mContainer.getChildAt(i);
                        final EditText vName = (EditText) vChild.findViewById(R.id.name);
                        final EditText vPrice = (EditText) vChild.findViewById(R.id.price);
                        final EditText vOriginalPrice = (EditText) vChild
                                .findViewById(R.id.original_price);
                        final EditText vGoodsCount = (EditText) vChild.findViewById(R.id.goodsCount);

                        // Stops the whole submit at the first row with an empty field.
                        if (CheckForm.getInstance()
                                .isEmptys(vName, vOriginalPrice, vPrice, vGoodsCount))
                            return;

                        // Text that is not a number is reported instead of being parsed.
                        Specification vSpecification;
                        try
                        {
                            // Argument order is name, price, original price, count; setData relies
                            // on this order when it rebuilds rows from the stored string.
                            vSpecification = new Specification(getText(vName), Double
                                    .parseDouble(getText(vPrice)), Double.parseDouble(getText(vOriginalPrice)),
                                    Integer.valueOf(getText(vGoodsCount)));
                        }
                        catch (NumberFormatException e)
                        {
                            toast("请输入正确的数字");
                            return;
                        }
                        mSpecifications.add(vSpecification);
                    }
                    // Upload starts only when images exist; results come back as 1017 for each
                    // image and 1018 at the end, and only then does submit run.
                    if (mImgs.size() > 0)
                    {
                        // Cleared so a second submit does not mix new upload paths with old ones.
                        mImgTexts.clear();
                        uploadImage(mImgs);
                    }
                    else
                    {
                        toast("请选择图片");
                    }
                }
                break;
            case R.id.add_img:
                dialog();
                break;
            case R.id.add_specification:
                // Each row is a separate inflated view; its delete button removes just that view,
                // so the row count in mContainer is the list of specifications.
                final View vSpecificationView = getLayout(R.layout.add_specification_activity);
                mContainer.addView(vSpecificationView);
                vSpecificationView.findViewById(R.id.delet_btn).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                mContainer.removeView(vSpecificationView);
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 任务结束
     * 
     * @param taskId
     * @param message
     */
    @Override
    public void onTaskComplete(int taskId, BaseMessage message)
    {
        super.onTaskComplete(taskId, message);
        switch (taskId)
        {
            case 1017: // 上传图片
                // Pairs the returned filepath with the description of the image at index
                // mImgTexts.size(), so replies must arrive in mImgs order: the first reply takes
                // mImgs[0], the second takes mImgs[1], and so on.
                ImgText vImgText = new ImgText(mImgs.get(mImgTexts.size()).describe, message
                        .getJsonObject().optString("filepath"));
                mImgTexts.add(vImgText);
                LogUtil.log(message.getJsonObject().toString());
                break;
            case 1018: // 上传完成
                submit();
                break;
            case 1019:
                toast("发布成功");
                doFinish();
                break;
            case 1026:
            	// A missing or unparsable Commodity field leaves the form as it is.
            	Commodity commodity = null;
            	try {
					commodity = JsonUtils.readJson2Object(message.getJsonObject().getString("Commodity"), Commodity.class);
					if (commodity == null) {
						return;
					}
					setData(commodity);
				} catch (Exception e) {
					e.printStackTrace();
				}				
            	break;
            case 1045: // 添加商品成功
                // RESULT_OK tells the calling screen that a commodity was added or changed.
                setResult(RESULT_OK);
                toast("添加成功");
                doFinish();
                break;
            case 1062:
            	try {
    				List<CommodityName> dataList = JsonUtils.readJson2List(message.getJsonObject().getString("GoodsList"), CommodityName.class);
    				// An empty page changes nothing, so the popup keeps its current rows.
    				if (dataList != null && dataList.size() > 0) {
    					processSearchResultPop(dataList);
    				}
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
            	break;
            default:
                break;
        }
    }

    /**
     * Fills the form from a fetched commodity, rebuilding the specification rows and reloading the
     * images.
     */
    private void setData(Commodity commodity) {
    	isSearch = false; // 为了后续搜索用        	
    	mTitle.setText(commodity.name);
    	mInfo.setText(commodity.introduce);
    	
    	List<Specification> dataList = null;
    	// The stored string holds entries separated by commas, each
    	// "name:price:originalPrice:count"; for example "Red:12.5:15:8,Blue:10:12" gives Red with
    	// price 12.5, original 15, count 8, and Blue with price 10, original 12 and count 0, since
    	// an entry with fewer than four parts takes 0 as its count.
    	if (!isEmpty(commodity.specification)) {
    		if (commodity.specification.contains(",")) {
    			String[] tempSpecification = commodity.specification.split(",");						
    			if (tempSpecification != null) {
    				dataList = new ArrayList<Specification>();
    				for (int i = 0; i < tempSpecification.length; i++) {
    					String[] item = tempSpecification[i].split(":");	
    					if (item != null) {
    						if (item.length > 3) {    							
    							dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]), Integer.valueOf(item[3])));
							} else {
								dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]),0));
							}						
					} 
					}
				}			
			} else {	
				// With no comma the whole string is one entry, parsed the same way.
				dataList = new ArrayList<Specification>();
				String[] item = commodity.specification.split(":");	
				if (item != null) {
					if (item.length > 3) {    							
						dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]), Integer.valueOf(item[3])));
					} else {
						dataList.add(new Specification(item[0], Double.valueOf(item[1]), Double.valueOf(item[2]),0));
					}
				} 
			}
    	}
    	
    	// Existing rows are dropped and replaced only when a specification string was present;
    	// otherwise the current rows stay.
    	if (dataList != null) {
    		mContainer.removeAllViews();
    		for (int i = 0; i < dataList.size(); i++) {
    			final View vSpecificationView = getLayout(R.layout.add_specification_activity);
                mContainer.addView(vSpecificationView);
                vSpecificationView.findViewById(R.id.delet_btn).setOnClickListener(
                        new View.OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                mContainer.removeView(vSpecificationView);
                            }
                        });
                EditText pName = (EditText) vSpecificationView.findViewById(R.id.name);
                EditText pOriginalPrice = (EditText) vSpecificationView.findViewById(R.id.original_price);
                EditText pPrice = (EditText) vSpecificationView.findViewById(R.id.price);
                EditText text = (EditText) vSpecificationView.findViewById(R.id.goodsCount);
                pName.setText(dataList.get(i).specification);
                // Fills each field of the row from its Specification, turning the numbers into
                // text by string concatenation.
                pOriginalPrice.setText(dataList.get(i).originalPrice + "" );
                pPrice.setText(dataList.get(i).price + "");
                text.setText(dataList.get(i).goodsCount + "");
    		}
		}    	
    	try {
			if (!isEmpty(commodity.goodsImgStr)) {
				final List<TextImage> textImages = JsonUtils.readJson2List(new JSONObject(commodity.goodsImgStr).getString("textImageList"), TextImage.class);
				if (textImages == null || textImages.size() == 0) {
					return;
				}	
				// Cleared before the downloads start; each download thread then adds its own image
				// when it finishes.
				mImgs.clear();
				for (int i = 0; i < textImages.size(); i++) {
					final int index = i;
					// One thread per image keeps the network off the main thread; because threads
					// finish in any order, mImgs may not follow the order of textImageList.
					new Thread(new Runnable() {						
						@Override
						public void run() {
							downImage(textImages.get(index));						
						}
					}).start();						
					
				}							
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    	
    }
    
    /**
     * Runs on a background thread: fetches the image, keeps a PNG copy in the cache folder named
     * after the last URL segment, adds it to mImgs, then asks the handler to redraw.
     */
    private void downImage(TextImage textImage) {
		HttpGet httpRequest=new HttpGet(textImage.getImgurl());  
		//取得HttpClient对象   
		HttpClient httpclient=new DefaultHttpClient();  
		//请求httpClient，取得httpResponse   
		try {
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			//请求成功  
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)  
			{  
				//取得相应对象  
			    HttpEntity httpEntity=httpResponse.getEntity(); 
			    //取得输入流并使用Bitmap.decodeStream  
			    InputStream is=httpEntity.getContent();
				Bitmap bitmap=BitmapFactory.decodeStream(is);
				String path = C.dirOrFile.sysfile + "/cache/" + textImage.getImgurl().substring(textImage.getImgurl().lastIndexOf("/") + 1);
				saveBitmap(bitmap, path);
				mImgs.add(new ImgFile(path, bitmap, textImage.getImageDesc()));
				// Views may only be touched on the main thread, so the redraw goes through the
				// handler instead of calling setImg here.
				handler.sendEmptyMessage(0);				
				//关闭输入流  
			    is.close();  
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
			
    }
    
    /**
     * Created as a field, so it is bound to the main thread's looper; every message just redraws
     * the grid.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setImg();
		};
	};
    
    //保存位图为PNG文件  
    private void saveBitmap(Bitmap bm, String filePath) {  
        File f = new File(filePath);  
        if (!f.exists()) {  
            f.delete();  
        }
        try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect; FileOutputStream replaces
			// the content of an existing file.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);  
	        out.flush();  
	        out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
          
    }
    
    private List<Specification> mSpecifications;

    /**
     * Runs only after all uploads report back (task 1018); the first uploaded image becomes the
     * cover ImageUrl.
     */
    private void submit()
    {
        HashMap<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("Token", BaseApp.token);
        urlParams.put("ImageUrl", mImgTexts.get(0).imgurl);
        urlParams.put("Name", getText(mTitle));
        urlParams.put("Describe", getText(mInfo));
        Gson gson = new Gson();

        // The image list and the specification list are each sent as a JSON object string with a
        // single array field, the same shape setData reads back through textImageList.
        String vTextImages = "{\"textImageList\":" + gson.toJson(mImgTexts) + "}";
        urlParams.put("TextImages", vTextImages);
        String vModelList = "{\"specificationList\":" + gson.toJson(mSpecifications) + "}";
        urlParams.put("ModelList", vModelList);
        final Intent vIntent = getIntent();
        urlParams.put("ShopId", vIntent.getIntExtra("shopId", 0) + "");
        urlParams.put("ClassId", vIntent.getIntExtra("classifyId", 0) + "");
        urlParams.put("ShopName", vIntent.getStringExtra("shopName") + "");
        urlParams.put("ShopType", mShopType);
        // Shop and class values come from the launching intent, so the caller must supply shopId,
        // classifyId, shopName and FirstClassId.
        urlParams.put("FirstClassifyId",getIntent().getStringExtra("FirstClassId") + "");
        urlParams.put("GoodsId", mGoodsId + "");
        doTaskAsync(1045, "/goods/AppApi/AddCommodity", urlParams, "正在提交...", false);
    }

    /**
     * Loads the current images into Bimp.tempSelectBitmap so the picker opens with them selected;
     * request 17 in onActivityResult reads the result back.
     */
    private void dialog()
    {
        if (mImgs != null)
        {
            for (int i = 0; i < mImgs.size(); i++)
            {
                ImageItem item = new ImageItem();
                item.bitmap = mImgs.get(i).bitmap;
                item.describe = mImgs.get(i).describe;
                item.imagePath = mImgs.get(i).path;
                Bimp.tempSelectBitmap.add(item);
            }
        }
        mDialog = new SelectImgDialog(this).create_2();
        mDialog.show();
    }

    /**
     * 显示图片
     */
    private void setImg()
    {
        ViewGroup.LayoutParams params = mGridView.getLayoutParams();
        // The grid is one row wide: each image gets 100dp and its own column, so 3 images give a
        // 300dp wide grid of 3 columns.
        params.width = AppUtil.dip2px(this, 100) * mImgs.size();
        mGridView.setLayoutParams(params);
        mGridView.setNumColumns(mImgs.size());
        if (mImgs.size() > 0)
        {
            mAdapter.notifyDataSetChanged();
            mGridView.setVisibility(View.VISIBLE);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Bundle vB = putTitle("图文");
                    vB.putInt("position", position);
                    // Opens the editor for the tapped image, passing its index in mImgs.
                    overlay(EditImageTextActivity.class, vB);
                }

            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws on return from other screens, which may have changed the shared static mImgs
        // list.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            // Camera result: keeps a downscaled bitmap for display, while the full-size file stays
            // at mCurrentPhotoPath and is added to the gallery.
            case 0: // 拍照
                if (resultCode == RESULT_OK)
                {
                    // 再构造一个压缩过尺寸的位图
                    mImgs.add(new ImgFile(SelectImgDialog.mCurrentPhotoPath,
                            PictureUtil.getSmallBitmap(SelectImgDialog.mCurrentPhotoPath))); // 保存在List处理的实例中
                    setImg();
                    PictureUtil.galleryAddPic(this, SelectImgDialog.mCurrentPhotoPath); // 将原图加入到系统相册中
                }
                break;
            // Gallery result: copies the chosen content into the file at mCurrentPhotoPath, then
            // refreshes the grid.
            case 1: // 直接选择图库中的图片
                if (data != null)
                {
                    Uri mImageCaptureUri = data.getData();
                    ContentResolver cr = this.getContentResolver();
                    try
                    {
                        FileUtil.saveFile(SelectImgDialog.mCurrentPhotoPath,
                                cr.openInputStream(mImageCaptureUri));
                        setImg();
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;
            // Picker result: mImgs is replaced wholesale by the picker's selection, which is then
            // cleared so the next dialog() call starts from mImgs again.
            case 17:
                if (resultCode == RESULT_OK)
                {
                    mImgs.clear();
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++)
                    {
                        ImgFile imgFile = new ImgFile();
                        imgFile.bitmap = Bimp.tempSelectBitmap.get(i).getBitmap();
                        imgFile.path = Bimp.tempSelectBitmap.get(i).getImagePath();
                        imgFile.describe = Bimp.tempSelectBitmap.get(i).getDescribe();
                        mImgs.add(imgFile);
                    }
                    Bimp.tempSelectBitmap.clear();
                    setImg();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 显示图片的Adapter
     */
    public class ImageAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Null after onDestroy, so a late redraw shows nothing.
            return mImgs == null ? 0 : mImgs.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mImgs.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled view without a tag gets a new holder, so getTag never returns null below.
            if (convertView == null || convertView.getTag() == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.img_item, parent, false);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                holder.delet = (ImageButton) convertView.findViewById(R.id.delet);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            ImgFile value = mImgs.get(position);
            holder.img.setImageBitmap(value.bitmap);
            holder.delet.setFocusable(false);
            holder.delet.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Removes by the position captured when the view was bound, then shrinks the
                    // grid width and column count to the new size.
                    mImgs.remove(position);
                    ViewGroup.LayoutParams params = mGridView.getLayoutParams();
                    params.width = AppUtil.dip2px(activity, 100) * mImgs.size();
                    mGridView.setLayoutParams(params);
                    mGridView.setNumColumns(mImgs.size());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Cached child views of one thumbnail cell.
     */
    class ViewHolder
    {
        ImageView   img;
        ImageButton delet;
    }

    /**
     * Backs the search popup: rows of matches, plus a load-more row when the list holds at least
     * mPageSize entries.
     */
    private class CommodityAdapter extends BaseAdapter{
		List<CommodityName> dataList = new ArrayList<CommodityName>();

		public void changeList(List<CommodityName> data) {
			if (data != null) {
				// Replaces the list with the given page; a null page keeps the old rows.
				dataList = data;
				notifyDataSetChanged();
			}
		}
		
		public void updateList(List<CommodityName> data) {
			if (data != null) {				
				dataList.addAll(data);		
			} 
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			// Adds one row for load-more when the list is full enough: 3 entries with mPageSize 3
			// give 4 rows, 2 entries give 2 rows, and an empty list gives 0.
			return (dataList != null && dataList.size() > 0) ? (dataList.size() >= mPageSize) ? dataList.size() + 1: dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;	
			// Rows are inflated new each time and convertView is not reused.
			if (position < dataList.size()) {
				viewholder = new ViewHolder();
				convertView = getLayout(R.layout.list_commodify_name_item);
				viewholder.name = (TextView) convertView.findViewById(R.id.commodifyName);
				viewholder.name.setText(dataList.get(position).getTitle());
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Loads the chosen commodity into the form through task 1026 and closes
						// the popup.
						searchCommodityById(dataList.get(position).getId() + "");
						pWindow.dismiss();
					}  
				});
			}			
			// The extra row past the data fetches the next page for the same keyword, which
			// processSearchResultPop appends.
			if (position == dataList.size()) {
				convertView = getLayout(R.layout.layout_add_commdify);
				convertView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						searchCommodityByName(nameKeyword);
						pWindow.dismiss();
					}
				});
			}
			return convertView;
		}
		
		/**
		 * Holds the name view of one search row; it is separate from the outer thumbnail holder.
		 */
		class ViewHolder{
			TextView name;
		}
	} 
    
}
