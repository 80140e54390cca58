/*
 * Lists a product's comments in a pull-down list, five per request. setupView builds the list and
 * calls getData, which sends task 1082 with the fragment arguments' CommodityId, an optional
 * Level, the page index and the page size. onTaskComplete reads CommentList and ReplyList,
 * attaches each reply to the comment with the same id, then either fills the adapter or shows the
 * no-data view. CommentAdapter draws each comment with at most its first reply and an image grid
 * backed by ImageAdapter; paging and pull-to-refresh both go back through getData.
 */
package com.zalvitra.app.ui.home.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.custom.PullDownListView;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商品详情里 评论界面
 */
public class GoodCommentFragment extends BaseFragment implements PullDownListView.OnRefreshListener{

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	    return initView(inflater, R.layout.fragment_order, container);
	}
	
	/**
	 * nodata and pull are swapped by onTaskComplete depending on whether any comments came back.
	 */
	private View nodata;
	private View pull;
	private PullDownListView mListView;
	
	private BaseListAdapter<Comment> mBaseListShopAdapter;
	private int mPageIndex=1;
	/**
	 * Sent as PageSize with every request.
	 */
	int mPageSize = 5;

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		
		nodata = v.findViewById(R.id.nodata);
	    pull = v.findViewById(R.id.pull);
	    
		
	    
	    mListView = (PullDownListView) v.findViewById(R.id.list);
	    mListView.setDivider(getResources().getDrawable(R.color.main_bg));
		mListView.setDividerHeight(10);

		// Must exist before the BaseListAdapter below, which takes it as its paging and drawing
		// callback.
		mAdapter = new CommentAdapter();
		mBaseListShopAdapter = new BaseListAdapter<Comment>(activity, mAdapter,
				12, R.layout.commodity_comment_list_item,
				R.layout.list_loading);
		//listview样式
		mListView.setDivider(new ColorDrawable(android.R.color.transparent));
		mListView.setonRefreshListener(this);
	    mListView.setAdapter(mBaseListShopAdapter);
		
	    
	    // Loads the first page as soon as the views are set up.
	    mPageIndex=1;
	    getData();
	}
	
	private void getData(){
		// 首次加载，并且非下拉刷新
		if (mPageIndex == 1 && !mListView.isLoading()) {
			mListView.setVisibility(View.GONE);
		}
		
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// Requires arguments with CommodityId; a level of 0 sends no Level parameter.
		if(getArguments().getInt("level")!=0){
			urlParams.put("Level", getArguments().getInt("level")+"");
		}
		urlParams.put("CommodityId", getArguments().getInt("CommodityId")+"");
		urlParams.put("PageIndex", mPageIndex + "");
		urlParams.put("PageSize", mPageSize + "");
		doTaskAsync(1082, "/comment/AppApi/GoodsCommentList",
				urlParams);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {
		case 1082:// 商品评论列表
			try {
				// Ends the spinner only when a pull-down is in progress.
				if (mListView.isLoading())
					mListView.onRefreshComplete();
				mListView.setVisibility(View.VISIBLE);
				List<Comment> vCommentTmps = new ArrayList<Comment>();
				// A null reply or missing CommentList leaves the list empty, which leads to the
				// no-data view.
				if (vTmpJson != null&&vTmpJson.optJSONArray("CommentList")!=null) {				
					vCommentTmps = (List<Comment>) message.getResultList(
							"Comment", vTmpJson.optJSONArray("CommentList"));
					List<Reply> vReplyTmps = new ArrayList<Reply>();
					if (vTmpJson.optJSONArray("ReplyList")!=null) {
						vReplyTmps = (List<Reply>) message.getResultList(
								"Reply", vTmpJson.optJSONArray("ReplyList"));
						// Each comment takes the replies whose commentId matches, and those are
						// removed from the pool; once the pool is empty the loop breaks. With
						// comments 7, 8 and 9 and replies for 7 and 9, comment 7 takes its reply,
						// comment 8 gets none and keeps null replys, and comment 9 takes the last
						// one.
						if (vReplyTmps.size() > 0) {
							for (Comment vComment : vCommentTmps) {
								if (vReplyTmps.size() > 0) {
									List<Reply> vReplyTmps2 = new ArrayList<Reply>();
									for (Reply vReply : vReplyTmps) {
										if (vReply.getCommentId() == vComment.getCommentId()) {
											vReplyTmps2.add(vReply);
										}
									}
									if(vReplyTmps2.size()>0){
										vComment.setReplys(vReplyTmps2);
										vReplyTmps.removeAll(vReplyTmps2);
									}
								}else{
									break;
								}
							}
						}
					}
				}
				// Comments found: show the list and replace the adapter data; none: show the
				// no-data view instead.
				if(vCommentTmps.size()>0){
					pull.setVisibility(View.VISIBLE);
					nodata.setVisibility(View.GONE);
					mBaseListShopAdapter.setInitData(vCommentTmps);
				}else{
					pull.setVisibility(View.GONE);
					nodata.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
	
	CommentAdapter mAdapter;
	
	private final class CommentAdapter implements BaseListAdapter.IBaseListAdapter<Comment> {

		/*
		 * @Title: nextPage @Description: 翻页 @param start @param size
		 * @return List<Comment>
		 */
		@Override
		public List<Comment> nextPage(int start, int size) {
			// Records the requested page and fetches; the rows arrive later through
			// onTaskComplete, so null is returned.
			mPageIndex = start;
			getData();
			return null;
		}

		/*
		 * @Title: getView @Description: 渲染内部子条目控件 @param position
		 * @param convertView @param parent @param value @return View
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final Comment value) {
			// The holder is cached on the row's tag, so findViewById runs once per row view and
			// recycled rows skip it.
			ItemView vItemView = (ItemView) convertView.getTag();
			if (vItemView == null) {
				vItemView = new ItemView();
				vItemView.img_head = (ImageView) convertView
						.findViewById(R.id.img_head);
				vItemView.choose_type = (TextView) convertView.findViewById(R.id.choose_type);
				vItemView.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				vItemView.buy_date = (TextView) convertView
						.findViewById(R.id.buy_date);
				vItemView.content = (TextView) convertView
						.findViewById(R.id.content);
				vItemView.time = (TextView) convertView.findViewById(R.id.time);
				vItemView.comment_tag = (TextView) convertView.findViewById(R.id.comment_tag);
				vItemView.img_height = (TextView) convertView.findViewById(R.id.img_height);
				vItemView.txt_height = (TextView) convertView.findViewById(R.id.txt_height);
				vItemView.commentLL = (LinearLayout) convertView.findViewById(R.id.comment_ll);
				vItemView.imgs = (NoScrollGridView) convertView
						.findViewById(R.id.imgs);
				convertView.setTag(vItemView);
			}
			vItemView.nickname.setText(value.getNickname());
			vItemView.content.setText(value.getContent());
			vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
			// Shows the specification unless it is null, empty or the literal text "null".
			if(!"".equals(value.getSpecification())&&!"null".equals(value.getSpecification())&&value.getSpecification()!=null){
				vItemView.choose_type.setVisibility(View.VISIBLE);
				vItemView.choose_type.setText("规格："+value.getSpecification());
			}else{
				vItemView.choose_type.setVisibility(View.GONE);
			}
			
			vItemView.buy_date.setText("购买日期："+DateUtil.getTimeFormat(value.getOrderTime()));
			imageLoader.displayImage(value.getHeadImgUrl(), vItemView.img_head,
					optionsRounded);
			// Both branches set the tag, the reply container and the txt_height spacer, because a
			// recycled row may still hold the previous comment's state.
			if(value.getReplys()!=null){
				vItemView.comment_tag.setVisibility(View.VISIBLE);
				vItemView.commentLL.setVisibility(View.VISIBLE);
				vItemView.txt_height.setVisibility(View.GONE);
				// Clears replies added for the comment this row view showed before.
				vItemView.commentLL.removeAllViews();
				// A full-width, 1-pixel-tall line with 5dp above and below, added after the reply
				// as a separator.
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0,AppUtil.dip2px(activity, 5));
				
				// 只显示第一条回复
				for (int j = 0; j < value.getReplys().size(); j++) {
					// Only the first reply is drawn.
					if(j>0)
						break;
					final Reply vReply = (Reply)value.getReplys().get(j);
					TextView vLineReply = new TextView(activity);
					vLineReply.setLayoutParams(vLp);
					vLineReply.setBackgroundResource(R.color.list_divider);
					View vChildReply = getLayout(R.layout.new_reply_item);
					vChildReply.setBackgroundResource(android.R.color.transparent);
					vItemView.commentLL.addView(vChildReply);
					vItemView.commentLL.addView(vLineReply);
					ImageView imgHeadReply = (ImageView) vChildReply
							.findViewById(R.id.img_head);
					TextView contentReply = (TextView) vChildReply
							.findViewById(R.id.content);
					CheckBox praiseCountReply = (CheckBox) vChildReply
							.findViewById(R.id.praise_count);
					imageLoader.displayImage(vReply.getHeadImgUrl(),
							imgHeadReply, optionsRounded);
					praiseCountReply.setText(vReply.getPraiseCount()+"");
					// Builds "A 回复 B：content", with A the replier and B the replied-to user.
					String contentReplyStr = vReply.getReplyNickname()+" 回复 "+vReply.getByNickName()+"："+vReply.getByContent();
					SpannableStringBuilder styleReply = new SpannableStringBuilder(
							contentReplyStr);
					// Colours the replier's nickname, characters 0 to its length.
					styleReply.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.text_4)), 0, vReply.getReplyNickname().length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Colours the replied-to nickname: from after the replier's nickname and
					// " 回复 " (4 chars) for the length of the replied-to nickname.
					int vByStart = vReply.getReplyNickname().length()+4;
					// String.valueOf matches the concatenation above, which prints a null nickname
					// as "null". With A = "Li" and B = "Wang", the spans are 0–2 and 6–10.
					styleReply.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.text_4)), vByStart, vByStart+String.valueOf(vReply.getByNickName()).length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentReply.setText(styleReply);
				}
			}else{
				vItemView.comment_tag.setVisibility(View.GONE);
				vItemView.commentLL.setVisibility(View.GONE);
				vItemView.txt_height.setVisibility(View.VISIBLE);
			}
			
			// Splits the comma-separated image URLs into a grid of five columns, with a new
			// adapter on each bind.
			if (value.getCommentImageUrls() != null
					&& value.getCommentImageUrls().length() > 0) {
				vItemView.imgs.setVisibility(View.VISIBLE);
				vItemView.img_height.setVisibility(View.VISIBLE);
				String[] vImgs = value.getCommentImageUrls().split(",");
				vItemView.imgs.setNumColumns(5);
				vItemView.imgs.setAdapter(new ImageAdapter(vImgs));
			} else {
				vItemView.imgs.setVisibility(View.GONE);
				vItemView.img_height.setVisibility(View.GONE);
			}
			return convertView;
		}

		// ##################################################自定义控件#########################
		class ItemView {
			ImageView img_head;
			TextView choose_type;
			TextView nickname;
			TextView buy_date;
			TextView content;
			TextView time;
			TextView comment_tag;
			TextView img_height;
			TextView txt_height;
			LinearLayout commentLL;
			NoScrollGridView imgs;
		}
	}
	
	/**
	 * Feeds the comment image grid, one cell per URL; getItem is not used and returns null.
	 */
	public class ImageAdapter extends BaseAdapter {

		public String[] mImgs;

		/*
		 * @Title: ImageAdapter @Description: 自定义图片适配器构造 @param pImgs
		 */
		public ImageAdapter(String[] pImgs) {
			mImgs = pImgs;
		}

		@Override
		public int getCount() {
			return mImgs.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh view for each cell; the layout's root must itself be an ImageView
			// for the cast below to hold.
			View view = activity.getLayoutInflater().inflate(R.layout.img_item_3,
					parent, false);
			ViewHolder holder = new ViewHolder();
			holder.img = (ImageView) view;
			imageLoader.displayImage(mImgs[position], holder.img, options);
			return view;
		}
	}
	
	class ViewHolder {
		ImageView img;
	}

	@Override
	public void onRefresh() {
		// Fetches again with the current page index; onTaskComplete ends the spinner.
		getData();
	}
	
	
}
