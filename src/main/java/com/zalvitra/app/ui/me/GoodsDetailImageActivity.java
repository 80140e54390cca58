/*
 * Edits a product-detail list of images, each with an optional caption. Items can come from JSON
 * passed in the text_image extra, which are shown as network images, or from the camera or gallery
 * via onActivityResult, which are shown as local images. Each item is a view in llyContainer. Its
 * tag records whether it is local or network, and its edit button's tag records its index. Two
 * popup windows work on the item at CUR_EDIT_POSITION: an action menu that clears or edits the
 * caption, and a text-input window. On save, getData collects the visible items. Upload results
 * arrive as task 1017, each paired by order with an item, and task 1018 returns the collected list
 * as JSON and finishes.
 */
package com.zalvitra.app.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseActivity;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.ImgFile;
import com.zalvitra.app.model.ImgText;
import com.zalvitra.app.ui.custom.SelectImgDialog_1;
import com.zalvitra.app.ui.custom.imageBrowser.Bimp;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.JsonUtils;
import com.zalvitra.app.util.PictureUtil;
import com.zalvitra.app.ioc.view.annotation.ContentView;
import com.zalvitra.app.ioc.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情图片或文字编辑界面
 * 
 */
@ContentView(R.layout.activity_goods_detail_image)
public class GoodsDetailImageActivity extends BaseActivity {

    @ViewInject(R.id.top_bar_title)
    private TextView tvTitle;
    @ViewInject(R.id.save)
    private Button btnSave;
    @ViewInject(R.id.container)
    private LinearLayout llyContainer;
    @ViewInject(R.id.rootView)
    private View rootView;

    private PopupWindow window;
    private PopupWindow editWindow;
    /**
     * Index into llyContainer of the item whose caption the popups act on. It is set by an item's
     * edit button or, for the add-text button, to the last child.
     */
    private int CUR_EDIT_POSITION = 0;
    private EditText etEditor;
    /**
     * Built up on save, with one entry appended per task 1017 result. Its size is also the index
     * of the next ImgFile to pair with a result.
     */
    private List<ImgText> mImgTexts = null;
    private List<ImgFile> mImgFiles = null;

    private InputMethodManager manager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle.setText("商品详情图片");
        btnSave.setText("完成");

        setupView();

        String textImage = getIntent().getStringExtra("text_image");
        if (textImage != null) {
            try {
                JSONObject imgObjet = new JSONObject(textImage);
                // Expects an object whose textImageList field is an array of ImgText. On any parse
                // failure the stack trace is printed and the editor keeps whatever items were
                // already added.
                List<ImgText> imgs = JsonUtils.readJson2List(imgObjet.getString("textImageList"), ImgText.class);
                if (imgs != null) {
                    for (int i = 0; i < imgs.size(); i++) {
                        addImageTextItem(imgs.get(i).imgurl, 2);
                        String describe = imgs.get(i).imageDesc;
                        if (describe != null && describe.length() > 0) {
                            // The item just inflated is always the last child, so childCount - 1
                            // puts the caption on it.
                            addText(describe, llyContainer.getChildCount() - 1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupView() {
        // 图片操作对话框
        View view = getLayout().inflate(R.layout.window_edit, null);
        view.findViewById(R.id.delete).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears only the caption text. The caption container stays visible and the item
                // is kept.
                RelativeLayout reLayout = (RelativeLayout) llyContainer.getChildAt(CUR_EDIT_POSITION);
                TextView textView = (TextView) reLayout.findViewById(R.id.tvDesc);
                textView.setText("");
                window.dismiss();
            }
        });
        view.findViewById(R.id.editor).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showEditorDialog();
                window.dismiss();
            }
        });
        window = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.reply_window_anim);

        // 编辑对话框
        View editView = getLayout().inflate(R.layout.window_edit_input, null);
        editView.findViewById(R.id.send_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String desc = etEditor.getText().toString();
                // Writes the typed text as the caption of the item at CUR_EDIT_POSITION and then
                // empties the input, so the next opening starts blank.
                addText(desc, CUR_EDIT_POSITION);
                etEditor.setText(null);
                editWindow.dismiss();
            }
        });

        etEditor = (EditText) editView.findViewById(R.id.comment_et);
        editWindow = new PopupWindow(editView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editWindow.setBackgroundDrawable(getResources().getDrawable(R.color.white));
        editWindow.setOutsideTouchable(true);
    }

    @OnClick({ R.id.photo_btn, R.id.edit, R.id.save })
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.photo_btn:// 添加图片
            new SelectImgDialog_1(activity).create_2().show();
            break;
        case R.id.edit:// 添加文字
            // With an empty container this is -1. addText then does nothing, because it only acts
            // when the container has at least one child.
            CUR_EDIT_POSITION = llyContainer.getChildCount() - 1;
            showEditorDialog();
            break;
        case R.id.save:// 完成操作
            mImgTexts = new ArrayList<ImgText>();
            // Only visible items are collected, so items hidden by their delete button are left
            // out. If none remain, nothing is uploaded and the screen stays open.
            mImgFiles = getData();
            if (mImgFiles.size() > 0) {
                uploadImage(mImgFiles);
            }
            break;
        }
    }

    @Override
    public void onTaskComplete(int taskId, BaseMessage message) {
        super.onTaskComplete(taskId, message);
        switch (taskId) {
        case 1017:
            // Pairs this upload result with the ImgFile at the index equal to the count already
            // collected. For example, the third result takes mImgFiles.get(2).describe. Results
            // must therefore arrive in list order.
            ImgText vImgText = new ImgText(mImgFiles.get(mImgTexts.size()).describe, message.getJsonObject().optString("filepath"));
            mImgTexts.add(vImgText);
            break;

        case 1018:
            Gson gson = new Gson();
            // Wraps the list in the same textImageList shape that onCreate reads from text_image,
            // so the caller can pass this result back in later.
            String tempStr = "{\"textImageList\":" + gson.toJson(mImgTexts) + "}";
            Intent intent = new Intent();
            intent.putExtra("img_text", tempStr);
            setResult(RESULT_OK, intent);
            doFinish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 0:
                // Request 0 is a camera capture whose file path is kept in the static
                // SelectImgDialog_1.mCurrentPhotoPath. The photo is added to the gallery before it
                // is shown as a local item.
                PictureUtil.galleryAddPic(this, SelectImgDialog_1.mCurrentPhotoPath);
                addImageTextItem(SelectImgDialog_1.mCurrentPhotoPath, 1);
                break;
            case 1:
                @SuppressWarnings("unchecked")
                ArrayList<ImgFile> imgList = (ArrayList<ImgFile>) intent.getSerializableExtra("imgList");
                if (imgList != null && imgList.size() > 0) {
                    for (int i = 0; i < imgList.size(); i++) {
                        addImageTextItem(imgList.get(i).path, 1);
                    }
                }
                break;
            }
        }
    }

    /**
     * @param path 图片地址
     * @param type 图片的类型(1:本地,2:网络)
     */
    private void addImageTextItem(String path, final int type) {
        try {
            final View childView = getLayout().inflate(R.layout.goods_image_text, null);
            // The tag marks the item's source (1 for a local file, 2 for a network URL), and
            // getData reads it back to decide whether the path goes into path or url.
            childView.setTag(type);
            llyContainer.addView(childView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            ImageView image = (ImageView) childView.findViewById(R.id.ivGoods);
            if (type == 1) {
                image.setImageBitmap(Bimp.revisionImageSize(path));
            } else if (type == 2) {
                imageLoader.displayImage(path, image, options);
            }
            // Stores the path on the image view, and getData later reads it from the item's first
            // child.
            image.setTag(path);

            ImageView editor = (ImageView) childView.findViewById(R.id.btn_edit);
            // Captures this item's index at the moment it is added. This stays valid because
            // deleted items are hidden rather than removed, so later indices never shift.
            editor.setTag(llyContainer.getChildCount() - 1);
            editor.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (window.isShowing()) {
                        window.dismiss();
                    } else {
                        CUR_EDIT_POSITION = (Integer) v.getTag();
                        showDialog(v);

                    }
                }
            });

            // 删除操作
            ImageView iv_delete = (ImageView) childView.findViewById(R.id.iv_delete);
            iv_delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Hides the item instead of removing it, which keeps every stored index
                    // correct. getData skips items that are not visible.
                    childView.setVisibility(View.GONE);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param text 详细描述
     * @param position 子布局索引
     */
    private void addText(String text, int position) {
        // The guard only covers an empty container. Any position it passes must still be a valid
        // child index.
        if (llyContainer.getChildCount() > 0) {
            View view = llyContainer.getChildAt(position);
            View desc = view.findViewById(R.id.desc);
            desc.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvDesc)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvDesc)).setText(text);
        }
    }

    private void showDialog(View v) {
        v.getWidth();

        int[] location = new int[2];
        v.getLocationInWindow(location);
        // Places the action menu 125 dp (converted to pixels) to the left of the tapped button and
        // 20 px above it. For example, a button at x = 600 px on a 2x screen gives x = 350.
        int x = location[0] - AppUtil.dip2px(activity, 125);
        int y = location[1] - 20;
        window.showAtLocation(v, Gravity.NO_GRAVITY, x, y);
    }

    private void showEditorDialog() {
        editWindow.setFocusable(true);
        editWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        editWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        editWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);

        manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling here shows the keyboard when the editor opens, and the dismiss listener toggles
        // it again to hide the keyboard.
        manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        editWindow.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    /**
     * 获取编辑的数据
     */
    private List<ImgFile> getData() {
        List<ImgFile> imgs = new ArrayList<ImgFile>();
        ImgFile imgFile = null;
        RelativeLayout itemView = null;
        RelativeLayout view = null;
        TextView text = null;
        for (int i = 0; i < llyContainer.getChildCount(); i++) {
            itemView = (RelativeLayout) llyContainer.getChildAt(i); // 图文布局
            // Hidden items are treated as deleted and are not collected.
            if (itemView.getVisibility() == View.VISIBLE) {
                imgFile = new ImgFile();
                // A tag other than 1 or 2 leaves both path and url unset, but the caption is still
                // collected.
                int flag = (Integer) itemView.getTag();// 本地：1 网络：2
                if (flag == 1) {// 本地
                    imgFile.path = (String) itemView.getChildAt(0).getTag();
                } else if (flag == 2) {// 网络
                    imgFile.url = (String) itemView.getChildAt(0).getTag();
                }
                // Relies on the goods_image_text layout order: child 2 of the item is a
                // RelativeLayout whose child 1 is the caption TextView.
                view = (RelativeLayout) itemView.getChildAt(2);
                text = (TextView) view.getChildAt(1);
                imgFile.describe = text.getText().toString();
                imgs.add(imgFile);
            }
        }
        return imgs;
    }
}
