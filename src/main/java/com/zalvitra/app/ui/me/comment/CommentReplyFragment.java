/*
 * Lists one level of a shop's goods comments page by page, for the level given in the "level"
 * argument, and shows each comment with its first shop reply or with a reply button. setupView
 * builds the pull-to-refresh list and loads page 1. Pull-down resets mPageIndex to 1, while
 * pull-up or the adapter's nextPage moves it on, and every load goes through getData as task 1082.
 * onTaskComplete attaches replies to their comments, then replaces the list on page 1 or appends
 * on later pages, and onTaskErr steps a raised page back.
 */
package com.zalvitra.app.ui.me.comment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseAuth;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.Comment;
import com.zalvitra.app.model.Reply;
import com.zalvitra.app.ui.custom.NoScrollGridView;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.indent.ReplyCommentsActivity;
import com.zalvitra.app.util.AppUtil;
import com.zalvitra.app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CommentReplyFragment extends BaseFragment {
	private View nodata;
	private View pull;
	private PullToRefreshListView mListView;
	/**
	 * One-based page number sent as PageIndex; shared by the refresh listener, nextPage, onTaskErr
	 * and onActivityResult, and read in onTaskComplete to choose between replacing and appending.
	 */
	private int mPageIndex = 1;
	int mPageSize = 10;
	CommentAdapter mAdapter;
	private BaseListAdapter<Comment> mBaseListShopAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return initView(inflater, R.layout.fragment_order_1, container);
	}

	@Override
	protected void setupView(View v) {
		super.setupView(v);
		nodata = v.findViewById(R.id.nodata);
		pull = v.findViewById(R.id.pull);
		mListView = (PullToRefreshListView) v.findViewById(R.id.list);
		mAdapter = new CommentAdapter();
		// CommentAdapter binds the rows and answers nextPage for this generic list adapter.
		mBaseListShopAdapter = new BaseListAdapter<Comment>(activity, mAdapter,
				12000, R.layout.comment_reply_list_item, R.layout.list_loading);
		mListView
				.setDividerDrawable(new ColorDrawable(android.R.color.transparent));
		// BOTH enables pull-down (reload from page 1) and pull-up (next page).
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageIndex = 1;
						getData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						mPageIndex++;
						getData();
					}
				});

		mListView.setAdapter(mBaseListShopAdapter);
		mPageIndex = 1;
		getData();
	}

	private void getData() {
		HashMap<String, String> urlParams = new HashMap<String, String>();
		// The fragment must be created with arguments holding "level"; the activity passes 1, 2 or
		// 3.
		urlParams.put("Level",
				new StringBuilder(String.valueOf(getArguments().getInt("level")))
						.toString());
		urlParams.put("PageIndex", new StringBuilder(String.valueOf(mPageIndex))
				.toString());
		urlParams.put("PageSize", new StringBuilder(String.valueOf(mPageSize))
				.toString());
		urlParams.put("ShopId",
				new StringBuilder(String.valueOf(BaseAuth.getCustomer().shopId))
						.toString());
		// The request is asynchronous; its result comes back through onTaskComplete or onTaskErr
		// under task id 1082.
		doTaskAsync(1082, "/comment/AppApi/GoodsCommentList",
				urlParams);

	}

	@Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		JSONObject vTmpJson = message.getJsonObject();
		switch (taskId) {

		case 1082:
			try {
				// Stops the pull indicator before parsing, so it is cleared even if parsing
				// throws.
				mListView.onRefreshComplete();
				// Stays empty when the reply has no CommentList, which on page 1 leads to the
				// no-data view.
				List<Comment> vCommentTmps = new ArrayList<Comment>();
				if (vTmpJson != null
						&& vTmpJson.optJSONArray("CommentList") != null) {
					vCommentTmps = (List<Comment>) message.getResultList("Comment", vTmpJson
							.optJSONArray("CommentList"));
					List<Reply> vReplyTmps = new ArrayList<Reply>();
					if (vTmpJson != null
							&& vTmpJson.optJSONArray("ReplyList") != null) {
						vReplyTmps = (List<Reply>) message.getResultList("Reply", vTmpJson
								.optJSONArray("ReplyList"));
						// Replies arrive as one flat list and are grouped by comment id: each
						// comment takes every reply carrying its id, and matched replies leave the
						// pool, so later comments scan fewer. Example: replies for ids 5, 5 and 7
						// with comments 5 then 7 give comment 5 two replies and leave one in the
						// pool. Comment 7 then takes that last reply, and the pool is empty.
						if (vReplyTmps.size() > 0) {
							for (Comment vComment : vCommentTmps) {
								// Once every reply is assigned, the remaining comments are skipped
								// and setReplys is never called on them.
								if (vReplyTmps.size() > 0) {
									List<Reply> vReplyTmps2 = new ArrayList<Reply>();
									for (Reply vReply : vReplyTmps) {
										if (vReply.getCommentId() == vComment
												.getCommentId()) {
											vReplyTmps2.add(vReply);
										}
									}
									if (vReplyTmps2.size() > 0) {
										vComment.setReplys(vReplyTmps2);
										vReplyTmps.removeAll(vReplyTmps2);
									}
								} else {
									break;
								}
							}
						}
					}
				}
				// Page 1 replaces the adapter data, or, with nothing returned, hides the list and
				// shows the no-data view; later pages are appended even when empty.
				if (mPageIndex == 1) {
					if (vCommentTmps.size() > 0) {
						pull.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						mBaseListShopAdapter.setInitData(vCommentTmps);
					} else {
						pull.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
					}
				} else {
					mBaseListShopAdapter.addData(vCommentTmps);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// On failure the indicator is reset and a page index raised by a pull-up is stepped back,
		// so the same page is requested again.
		mListView.onRefreshComplete();
		if (taskId == 1082 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 100 is the request code used by the reply button, so returning with RESULT_OK from
		// that screen reloads from the first page.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			mPageIndex = 1;
			getData();
		}
	}

	/**
	 * Binds one comment to a recycled row and serves the generic adapter's paging requests.
	 */
	private final class CommentAdapter implements
			BaseListAdapter.IBaseListAdapter<Comment> {
		class ItemView {
			TextView name, count, nickname, content, time, choose_type,
					buy_date, comment_tag, img_height, txt_height, price;
			LinearLayout commentLL;
			Button reply;
			ImageView img, img_head;
			NoScrollGridView imgs;
			RatingBar ratingBar;
		}

		@Override
		public List<Comment> nextPage(int start, int size) {
			// Only starts the load for the requested page and returns null; the rows arrive later
			// through onTaskComplete, which appends them when the page is above 1.
			mPageIndex = start;
			getData();
			return null;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				final Comment value) {
			// Child views are looked up once per row view and cached in its tag, so recycled rows
			// skip findViewById.
			ItemView vItemView = (ItemView) convertView.getTag();
			if (vItemView == null) {
				vItemView = new ItemView();
				vItemView.img_head = (ImageView) convertView
						.findViewById(R.id.img_head);
				vItemView.img = (ImageView) convertView.findViewById(R.id.img);

				vItemView.price = (TextView) convertView
						.findViewById(R.id.price);

				vItemView.name = (TextView) convertView.findViewById(R.id.name);
				vItemView.count = (TextView) convertView
						.findViewById(R.id.count);
				vItemView.reply = (Button) convertView.findViewById(R.id.reply);
				vItemView.choose_type = (TextView) convertView
						.findViewById(R.id.choose_type);
				vItemView.nickname = (TextView) convertView
						.findViewById(R.id.nickname);
				vItemView.buy_date = (TextView) convertView
						.findViewById(R.id.buy_date);
				vItemView.content = (TextView) convertView
						.findViewById(R.id.content);
				vItemView.time = (TextView) convertView.findViewById(R.id.time);
				vItemView.comment_tag = (TextView) convertView
						.findViewById(R.id.comment_tag);
				vItemView.img_height = (TextView) convertView
						.findViewById(R.id.img_height);
				vItemView.txt_height = (TextView) convertView
						.findViewById(R.id.txt_height);
				vItemView.commentLL = (LinearLayout) convertView
						.findViewById(R.id.comment_ll);
				vItemView.imgs = (NoScrollGridView) convertView
						.findViewById(R.id.imgs);
				vItemView.ratingBar = (RatingBar) convertView
						.findViewById(R.id.ratingbar);
				convertView.setTag(vItemView);
			}
			// IsNiMing 1 hides the user: a fixed label replaces the nickname here, and further
			// down a fixed drawable replaces the head image.
			if (value.getIsNiMing() == 1) {
				vItemView.nickname.setText("匿名用户");
			} else {
				vItemView.nickname.setText(value.getNickname());
			}
			vItemView.content.setText(value.getContent());
			// The comment level is turned into a string and parsed back as the star rating, e.g.
			// level 4 becomes 4.0 stars.
			vItemView.ratingBar.setRating(Float
					.valueOf(new StringBuilder(String.valueOf(value
							.getCommentLevel())).toString()));
			vItemView.name.setText(value.getTitle());
			vItemView.price.setText("￥" + value.getPrice());
			vItemView.count.setText("x" + value.getGoodsCount());
			imageLoader.displayImage(value.getImageUrl(), vItemView.img,
					optionsRounded);
			vItemView.time.setText(DateUtil.getTimeFormat(value.getTime()));
			// Null, empty and the literal text "null" all hide the specification line; calling
			// equals on the literals first keeps a null value from throwing before the null check
			// is reached.
			if (!"".equals(value.getSpecification())
					&& !"null".equals(value.getSpecification())
					&& value.getSpecification() != null) {
				vItemView.choose_type.setVisibility(View.VISIBLE);
				vItemView.choose_type.setText("规格：" + value.getSpecification());
			} else {
				vItemView.choose_type.setVisibility(View.GONE);
			}
			vItemView.buy_date.setText("购买日期："
					+ DateUtil.getTimeFormat(value.getOrderTime()));
			if (value.getIsNiMing() == 1) {
				vItemView.img_head.setImageResource(R.drawable.ic_isniming);
			} else {
				imageLoader.displayImage(value.getHeadImgUrl(),
						vItemView.img_head, optionsRounded);
			}
			// With replies, the reply button is hidden and the reply area is shown; without
			// replies, the reverse.
			if (value.getReplys() != null) {
				vItemView.comment_tag.setVisibility(View.VISIBLE);
				vItemView.commentLL.setVisibility(View.VISIBLE);
				vItemView.txt_height.setVisibility(View.GONE);
				vItemView.reply.setVisibility(View.GONE);
				// Recycled rows still hold the previous comment's reply views, so they are cleared
				// before new ones are added.
				vItemView.commentLL.removeAllViews();
				// Divider lines are 1 pixel high and full width, with 5dp above and below.
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 1);
				vLp.setMargins(0, AppUtil.dip2px(activity, 5), 0,
						AppUtil.dip2px(activity, 5));
				for (int j = 0; j < value.getReplys().size(); j++) {

					// only the first reply is shown
					if (j > 0) {
						break;
					}
					final Reply vReply = value.getReplys().get(j);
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
					praiseCountReply.setText(new StringBuilder(String
							.valueOf(vReply.getPraiseCount())).toString());
					String contentReplyStr = "掌柜回复：" + vReply.getByContent();
					SpannableStringBuilder styleReply = new SpannableStringBuilder(
							contentReplyStr);
					// Colours characters 0 to 3, the four-character label before the colon, and
					// leaves the colon and the reply text in the default colour.
					styleReply.setSpan(new ForegroundColorSpan(getResources()
							.getColor(R.color.text_4)), 0, 4,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					contentReply.setText(styleReply);
				}

			} else {
				vItemView.comment_tag.setVisibility(View.GONE);
				vItemView.commentLL.setVisibility(View.GONE);
				vItemView.txt_height.setVisibility(View.VISIBLE);
				vItemView.reply.setVisibility(View.VISIBLE);
			}

			// Set on every bind so the click uses this row's comment id; request code 100 makes
			// onActivityResult reload the list.
			vItemView.reply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle vb = putTitle("回复评论");
					vb.putInt("id", value.getCommentId());
					overlay(ReplyCommentsActivity.class, vb, 100);
				}
			});

			if (value.getCommentImageUrls() != null
					&& value.getCommentImageUrls().length() > 0) {
				vItemView.imgs.setVisibility(View.VISIBLE);
				vItemView.img_height.setVisibility(View.VISIBLE);
				// Image URLs come as one comma-separated string, e.g. "a,b,c" gives three cells in
				// a 5-column grid.
				String[] vImgs = value.getCommentImageUrls().split(",");
				vItemView.imgs.setNumColumns(5);
				vItemView.imgs.setAdapter(new ImageAdapter(vImgs));
			} else {
				vItemView.imgs.setVisibility(View.GONE);
				vItemView.img_height.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * GridView返回照片
	 */
	public class ImageAdapter extends BaseAdapter {
		public String[] mImgs;

		public ImageAdapter(String[] pImgs) {
			this.mImgs = pImgs;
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
			// Inflates a fresh view for each cell without reusing convertView; the layout's root
			// view is cast to ImageView.
			View view = activity.getLayoutInflater().inflate(
					R.layout.img_item_3, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.img = (ImageView) view;
			imageLoader
					.displayImage(mImgs[position], holder.img, options);
			return view;
		}

	}

	class ViewHolder {
		ImageView img;
	}
}
