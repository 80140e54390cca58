/*
 * Shows a paged, pull-to-refresh list of one community's house listings for the source type given
 * in the "source" argument, and lets the user act on each listing. setupView wires the list and
 * fetches page 1. getData sends request 1093 for the current mPageIndex, and onTaskComplete either
 * replaces or appends rows, toggles the empty view and reports the result to the activity's
 * handler. Row actions ask for confirmation in a dialog and call modifyState; when its task 1091
 * succeeds, the list resets to page 1 and reloads. Edit mode is switched by the activity's
 * listener and shows per-row checkboxes, whose checked positions are kept in state and whose
 * changes are posted to the activity's handler.
 */
package com.zalvitra.app.ui.house.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvitra.app.R;
import com.zalvitra.app.base.BaseApp;
import com.zalvitra.app.base.BaseFragment;
import com.zalvitra.app.base.BaseListAdapter;
import com.zalvitra.app.base.BaseMessage;
import com.zalvitra.app.model.HouseInfo;
import com.zalvitra.app.ui.custom.AlertDialog;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshBase;
import com.zalvitra.app.ui.custom.pullrefresh.PullToRefreshListView;
import com.zalvitra.app.ui.house.AddRentHouseActivity;
import com.zalvitra.app.ui.house.AddUsedHouseActivity;
import com.zalvitra.app.ui.house.HouseDetailActivity;
import com.zalvitra.app.ui.house.HouseManagerActivity;
import com.zalvitra.app.ui.me.AuthFailActivity;
import com.zalvitra.app.util.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 全部房源
 *
 */
public class HouseFragment extends BaseFragment implements BaseListAdapter.IBaseListAdapter<HouseInfo> {
	/**
	 * Current 1-based page requested from the server. Pull-down, edits and state changes reset it
	 * to 1, pull-up and nextPage set or advance it, and a failed load past page 1 steps it back.
	 */
	private int mPageIndex;
	private boolean isEdit = false;
	HouseManagerActivity activity;
	/**
	 * Checked rows in edit mode, keyed by list position. Only true entries are stored, so a
	 * missing key means unchecked. It is cleared whenever the activity switches edit mode.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Taken from the activity in setupView. It receives 100 for checkbox changes, and 101 or 102
	 * depending on whether the empty view is showing.
	 */
	private Handler handler;
	private BaseListAdapter<HouseInfo> adapter;
	private View nodata;
	private PullToRefreshListView house_list;

    /**
     * 初始化数据
     */
	private void getData() {
		// The page size of 12 matches the page size given to the adapter in setupView. This needs
		// the "source" argument and a non-null BaseApp.community, since both are read without
		// checks.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);
		urlParams.put("VillageId", String.valueOf(BaseApp.community.getId()));
		urlParams.put("PageIndex", String.valueOf(mPageIndex));
		urlParams.put("PageSize", "12");
		urlParams.put("Source", "" + this.getArguments().getInt("source"));
		urlParams.put("DateType", "2");
		// The response is handled in onTaskComplete under id 1093, and a failure in onTaskErr.
		this.doTaskAsync(1093, "/house/AppApi/GetHouseList", urlParams);

	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LayoutInflater mInflater = inflater;
		return initView(mInflater, R.layout.fragment_house_manage, container);
	}
	
	@Override
    public void onResume() {
    	super.onResume();
        // Re-read on each resume, defaulting to false when the argument is absent.
        isEdit = this.getArguments().getBoolean("isedit",false);

        adapter.notifyDataSetChanged();
		// On each call the listener sets edit mode, drops every checked position so no old
		// selection carries into the new mode, and redraws. When isrefresh is true it also
		// restarts paging at page 1.
		activity.setOnHouseSelectedListener(new HouseManagerActivity.OnHouseSelectedListener() {

			@Override
			public void onHouseSelected(boolean isedit,boolean isrefresh) {
				HouseFragment.this.isEdit = isedit;
				state.clear();
				adapter.notifyDataSetChanged();
				if(isrefresh){
					mPageIndex =1;
					adapter.setStartPosition(mPageIndex);
					getData();
				}
			}
		});
		
    	// Reports the empty or non-empty state to the activity again on every resume, using the
    	// same codes onTaskComplete sends: 101 when the empty view is visible, 102 otherwise.
    	if(nodata.getVisibility()==View.VISIBLE){
    		handler.sendEmptyMessage(101);
    	}else{
    		handler.sendEmptyMessage(102);
    	}
    }

    @Override
	public void onTaskErr(int taskId, BaseMessage message) {
		super.onTaskErr(taskId, message);
		// Ends the pull-to-refresh spinner on failure too, so the list does not stay in its
		// refreshing state.
		house_list.onRefreshComplete();
		// Undoes the page advance made before the failed request. For example, a failed load of
		// page 3 sets the index back to 2, so the next pull-up asks for page 3 again.
		if (taskId == 1093 && mPageIndex > 1) {
			mPageIndex--;
		}
	}

    @Override
	public void onTaskComplete(int taskId, BaseMessage message) {
		super.onTaskComplete(taskId, message);
		switch (taskId) {
		// Task 1091 is modifyState's save. After it succeeds, the list reloads from page 1 and the
		// adapter's start position is reset to match, so the changed state shows.
		case 1091:
			mPageIndex =1;
			adapter.setStartPosition(mPageIndex);
			getData();
			break;
		case 1093:
			house_list.onRefreshComplete();
			JSONObject vTmpJson = message.getJsonObject();
			List<HouseInfo> vUsedTmps;
			try {
				vUsedTmps = new ArrayList<HouseInfo>();
				// If the "HourseList" key is missing, the list stays empty, and on page 1 that
				// shows the empty view.
				if (vTmpJson.optJSONArray("HourseList") != null) {
					vUsedTmps = (List<HouseInfo>) message.getResultList("HouseInfo",
							vTmpJson.optJSONArray("HourseList"));
				}
			
				if (mPageIndex==1) {
					if (vUsedTmps.size()>0) {
						house_list.setVisibility(View.VISIBLE);
						nodata.setVisibility(View.GONE);
						// The adapter is set on the list again before setInitData replaces its
						// rows, since the list may have been hidden by an earlier empty result.
						house_list.setAdapter(adapter);
						adapter.setInitData(vUsedTmps);
						handler.sendEmptyMessage(102);
					} else {
						house_list.setVisibility(View.GONE);
						nodata.setVisibility(View.VISIBLE);
						handler.sendEmptyMessage(101);
					}
				} else if (vUsedTmps.size() > 0) {
					adapter.addData(vUsedTmps);
				}
				
				
			} catch (Exception e) {
				// Parse errors are only printed, and the rows already shown are left as they were.
				e.printStackTrace();
			}
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the one the modify button passes when opening the edit screens, so
		// returning from them reloads page 1.
		if(requestCode==1){
			mPageIndex =1;
			getData();
		}
	}

    @Override
	protected void setupView(View v) {
		super.setupView(v);
		// The host activity must be a HouseManagerActivity; otherwise this cast throws.
		activity = (HouseManagerActivity) getActivity();
		handler = activity.handler;
		mPageIndex = 1;
		// The first page is requested here, and its rows are shown when onTaskComplete handles the
		// response.
		getData();

        // This fragment is the adapter's callback for both getView and nextPage. The adapter uses
        // a page size of 12, the row layout and a loading footer layout.
        adapter = new BaseListAdapter<HouseInfo>(activity,this,12,R.layout.house_manage_list_item,R.layout.list_loading);

		nodata = v.findViewById(R.id.nodata);

		house_list = (PullToRefreshListView) v.findViewById(R.id.list);

		house_list.setAdapter(adapter);
        house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks the item up through the list's own adapter rather than the field, so the
                // clicked position is resolved against the adapter the ListView reports it for.
                HouseInfo house = (HouseInfo)((Adapter) parent.getAdapter()).getItem(position);
                Bundle vB = putTitle("房源详情");
                vB.putInt("id", house.getId());
                vB.putInt("type", getArguments().getInt("source"));
                // Opened with request code 2, which onActivityResult does not act on.
                overlay(HouseDetailActivity.class,vB,2);
            }
        });
        // BOTH enables pull-down to reload page 1 and pull-up to fetch the next page.
        house_list.setMode(PullToRefreshBase.Mode.BOTH);
        house_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageIndex = 1;
                getData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before requesting; onTaskErr steps it back if that page fails.
                mPageIndex++;
                getData();
            }
        });


	}


    /**
     * 加载下页
     * @param start 页码
     * @param size 每页条数
     * @return 总是返回 null，数据在请求完成后加入
     */
    @Override
    public List<HouseInfo> nextPage(int start, int size) {
        // Load-more from the adapter and pull-up both drive the same mPageIndex. The rows arrive
        // later through onTaskComplete's addData.
        this.mPageIndex = start;
        getData();
        return null;
    }

	/**
	 * 列表项视图
	 * @param position 位置
	 * @param convertView 可被显示的控件
	 * @param parent 父布局
	 * @param value 数据
	 * @return 填充后的控件
	 */
	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent, final HouseInfo value) {
		// A new ItemView is built and every lookup repeated on each bind. convertView is
		// dereferenced directly, so it must already be inflated from the row layout.
		final ItemView vItemView = new ItemView();
		vItemView.choose = (CheckBox) convertView.findViewById(R.id.chosen);
		
		vItemView.price = (TextView) convertView.findViewById(R.id.price);
		vItemView.tag = (TextView) convertView.findViewById(R.id.tag);
		
		vItemView.village_name = (TextView) convertView.findViewById(R.id.village_name);
		vItemView.room = (TextView) convertView.findViewById(R.id.room);
		vItemView.time = (TextView) convertView.findViewById(R.id.time);
		vItemView.community = (TextView) convertView.findViewById(R.id.community);
		vItemView.hint = (TextView) convertView.findViewById(R.id.hint);
		vItemView.viewCount = (TextView) convertView.findViewById(R.id.viewCount);
		
		vItemView.controlCheck = (CheckBox) convertView.findViewById(R.id.control_check);
		vItemView.look_or_open = (Button) convertView.findViewById(R.id.look_or_open);
		vItemView.preview_btn = (Button) convertView.findViewById(R.id.preview_btn);
		vItemView.controlLl = convertView.findViewById(R.id.control_ll);
		vItemView.doneBtn = convertView.findViewById(R.id.done_btn);
		vItemView.close_btn = (Button) convertView.findViewById(R.id.close_btn);
		vItemView.refresh_btn = (Button) convertView.findViewById(R.id.refresh_btn);
		vItemView.modifyBtn = convertView.findViewById(R.id.modify_btn);
		vItemView.shareBtn = convertView.findViewById(R.id.share_btn);
		vItemView.done = convertView.findViewById(R.id.done);
		vItemView.done_img = (ImageView) convertView.findViewById(R.id.done_img);
		
		if(isEdit){
			vItemView.choose.setVisibility(View.VISIBLE);
			vItemView.controlCheck.setVisibility(View.GONE);
			// The old listener is detached first so restoring the checked state does not fire it,
			// which would change state and post message 100.
			vItemView.choose.setOnCheckedChangeListener(null);
			vItemView.choose.setChecked(state.get(position)!=null);
		}else{
			vItemView.choose.setVisibility(View.GONE);
			vItemView.controlCheck.setVisibility(View.VISIBLE);
		}
		vItemView.village_name.setText(value.getRoadName());
		
		// Each comma-separated count gets a unit by its index, and zeros are skipped. For example,
		// "3,2,0,1" gives 3室2厅1卫. Entries past index 3 are appended without a unit.
		String[] room = value.getRoom().split(",");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < room.length; i++) {
			if(!("0".equals(room[i]))) {
				sb.append(room[i]);
				switch (i) {
				case 0:
					sb.append("室");
					break;
				case 1:
					sb.append("厅");
					break;
				case 2:
					sb.append("厨");
					break;
				case 3:
					sb.append("卫");
					break;
				default:
					break;
				}
			}
		}
		
		//查看详情
		vItemView.preview_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle vB = putTitle("房源详情");
                vB.putInt("id", value.getId());
                vB.putInt("type", getArguments().getInt("source"));
                overlay(HouseDetailActivity.class,vB);
			}
		});
		vItemView.room.setText(sb.toString()); 
		vItemView.viewCount.setText(String.valueOf(value.getViewCount()));
		vItemView.time.setText(DateUtil.getTimeFormatText(value.getCreateTime()));
		
		// Listings that are not in state 1 have their price shown in the grey text colour.
		if(value.getState() != 1){
			vItemView.price.setTextColor(getResources().getColor(R.color.text_3));
		}
		// 1：二手房 2：出租房相关
		if (this.getArguments().getInt("source") == 1) {
			vItemView.price.setText("￥" + value.getRent() + "万元");
		} else if (this.getArguments().getInt("source") == 2) {
			vItemView.price.setText("￥" + value.getRent() + "元/月");
		}

		// Null, empty and the literal "null" all hide the tag. INVISIBLE keeps its space, so the
		// row layout does not shift.
		if ("".equals(value.getTag())
				|| "null".equals(value.getTag())
				|| value.getTag() == null) {
			vItemView.tag.setVisibility(View.INVISIBLE);
		} else {
			vItemView.tag.setVisibility(View.VISIBLE);
			vItemView.tag.setText(tagLabels(value.getTag()));
		}

		// 状态：2审核中 3审核失败 4已交易 5已关闭

		vItemView.controlCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				if(isChecked){
					
					if(value.getState() == 1) {
					vItemView.controlLl.setVisibility(View.VISIBLE);
					}
				}else{
					vItemView.controlLl.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Non-active listings start with the box unchecked and the action bar hidden. This uses
		// the listener just attached above.
		if (value.getState() != 1) {
			vItemView.controlCheck.setChecked(false);
			vItemView.controlLl.setVisibility(View.GONE);
		}
		// State 1 is the only case that shows the view count and wires done, close, refresh,
		// modify and share.
		if (value.getState() == 1) {
			vItemView.viewCount.setVisibility(View.VISIBLE);

			vItemView.done.setVisibility(View.GONE);
			vItemView.done_img.setVisibility(View.INVISIBLE);
			
			vItemView.hint.setText("次浏览");

			vItemView.doneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					final AlertDialog vDialog = new AlertDialog(activity).create_2();
					vDialog.setMsg("确定交易完成吗？");
					vDialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							modifyState(value.getId(), 4, false);
							vDialog.dismiss();
						}
					});
					vDialog.show();
					
				}
			});
			vItemView.close_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog vDialog = new AlertDialog(activity).create_2();
					vDialog.setMsg("确定关闭交易吗？");
					vDialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							modifyState(value.getId(), 5, false);
							vDialog.dismiss();
						}
					});
					vDialog.show();
				}
			});
			vItemView.refresh_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final AlertDialog vDialog = new AlertDialog(activity).create_2();
					vDialog.setMsg("确定刷新该房源吗？");
					vDialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Because state 0 is not sent (modifyState skips non-positive states),
							// the request carries only Id plus HouseCategory 3.
							modifyState(value.getId(), 0 , true);// 刷新
							vDialog.dismiss();
						}
					});
					vDialog.show();
				
				
				}
			});
			
			vItemView.modifyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//跳转至编辑页面
					Bundle vB = putTitle("修改信息");
					vB.putInt("id", value.getId());
					// Any source other than 1 or 2 opens nothing.
					if(getArguments().getInt("source") == 1){
                        overlay(AddUsedHouseActivity.class, vB, 1);
					} else if(getArguments().getInt("source") == 2){
                        overlay(AddRentHouseActivity.class, vB, 1);
					}
				}
			});
			vItemView.shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//分享
					activity.share(value.getVillage_name(), value.getTitle(), value.getShareUrl(), "http://203.0.113.10/images/logo.png",
							null);
				}
			});
			
		} else if (value.getState() == 2) {
			// 审核中
			vItemView.controlCheck.setVisibility(View.INVISIBLE);

			vItemView.viewCount.setVisibility(View.GONE);

			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.done.setBackground(getResources().getDrawable(
					R.drawable.weirenzheng));
			vItemView.hint.setText("审核中");

			vItemView.done_img.setVisibility(View.INVISIBLE);

		} else if (value.getState() == 3) {

			vItemView.controlCheck.setVisibility(View.INVISIBLE);

			// The view or open button is offered only outside edit mode, for failed and closed
			// listings.
			if(!isEdit){
				vItemView.look_or_open.setVisibility(View.VISIBLE);
				vItemView.look_or_open.setText("查看");
			}
			
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.done.setBackground(getResources().getDrawable(
					R.drawable.weirenzheng));

			vItemView.viewCount.setVisibility(View.GONE);

			vItemView.hint.setText("审核失败");
		} else if (value.getState() == 4) {
			
			vItemView.controlCheck.setVisibility(View.INVISIBLE);
			
			vItemView.look_or_open.setVisibility(View.INVISIBLE);
			
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.done.setBackground(getResources().getDrawable(
					R.drawable.weirenzheng));
			
			vItemView.viewCount.setVisibility(View.GONE);
			
			vItemView.hint.setText("已交易");
			
		}else if (value.getState() == 5) {
			
			vItemView.controlCheck.setVisibility(View.INVISIBLE);
			if(!isEdit){
				vItemView.look_or_open.setVisibility(View.VISIBLE);
				vItemView.look_or_open.setText("开通");
			}
			
			vItemView.done.setVisibility(View.VISIBLE);
			vItemView.done.setBackground(getResources().getDrawable(
					R.drawable.weirenzheng));
			
			vItemView.viewCount.setVisibility(View.GONE);
			
			vItemView.hint.setText("已关闭");
			
		}
		// This is bound for every state but acts only on state 5 (confirm, then reopen as state 1)
		// and state 3 (open the failure screen for this listing).
		vItemView.look_or_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(value.getState() == 5){
					final AlertDialog vDialog = new AlertDialog(activity).create_2();
					vDialog.setMsg("确定开通交易吗？");
					vDialog.setOkOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							modifyState(value.getId(), 1, false);
							vDialog.dismiss();
						}
					});
					vDialog.show();
				} else if(value.getState() == 3){
					Bundle vTmp = putTitle("审核失败");
					vTmp.putInt("type", 5);
					vTmp.putInt("id", value.getId());
					vTmp.putInt("source", getArguments().getInt("source"));
					overlay(AuthFailActivity.class, vTmp);
				}
			}
		});
		
		// This is attached after setChecked, so it reacts only to the user's own taps.
		vItemView.choose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					state.put(position, isChecked);
				}else{
					state.remove(position);
				}
				// Message 100 carries the new checked value in obj and the listing id in arg1.
				Message msg = handler.obtainMessage();
				msg.what = 100;
				msg.obj = isChecked;
				msg.arg1 = value.getId();
				handler.sendMessage(msg);
			}
		});
		
		return convertView;
	}

	/**
	 * 标签
	 */
	private String tagLabels(String tag) {
		// Maps each comma-separated tag id to a label joined by " · ". For example, "1,5" gives
		// 学区房 · 地铁房. An unknown id adds no label but still gets a separator, and a non-numeric
		// entry makes parseInt throw NumberFormatException.
		String[] tags = tag.split(",");

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < tags.length; i++) {
			int t = Integer.parseInt(tags[i]);
			switch (t) {
			case 1:
				sb.append("学区房");
				break;
			case 2:
				sb.append("单位房");
				break;
			case 3:
				sb.append("公园旁");
				break;
			case 4:
				sb.append("商业中心");
				break;
			case 5:
				sb.append("地铁房");
				break;
			case 6:
				sb.append("湖景房");
				break;
			case 7:
				sb.append("江景房");
				break;
			case 8:
				sb.append("海景房");
				break;
			case 9:
				sb.append("交通便捷");
				break;
			case 10:
				sb.append("南北通透");
				break;
			case 11:
				sb.append("独立电梯");
				break;
			case 12:
				sb.append("配套成熟");
				break;
			case 13:
				sb.append("品牌物业");
				break;
			case 14:
				sb.append("低价急推");
				break;
			}
			if (i != tags.length - 1) {
				sb.append(" · ");
			}
		}
		return sb.toString();
	}

	/**
	 * 修改房源信息 刷新 关闭 刷新
	 */
	private void modifyState(int id, int state,boolean istop) {
		// Id is sent only when positive, and State only when positive, so the refresh action's 0
		// leaves State out. istop adds HouseCategory 3. Completion comes back as task 1091, which
		// reloads page 1.
		HashMap<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("Token", BaseApp.token);

		if (id > 0) {
			urlParams.put("Id", String.valueOf(id));
		}
		if (state > 0) {
			urlParams.put("State", String.valueOf(state));
		}
		if (istop) {
			urlParams.put("HouseCategory", "3");
		}
		this.doTaskAsync(1091,
				"/house/AppApi/SaveAndEditHouse", urlParams, "提交中");

	}

	
	/**
	 * Holds the row's views for a single bind only; it is not stored on the row view.
	 */
	class ItemView {
		CheckBox choose;
		
		TextView price;
		TextView tag;
		
		TextView village_name;
		TextView room;
		TextView time;
		TextView community;
		TextView hint;
		TextView viewCount;
		
		CheckBox controlCheck;
		Button look_or_open;
		Button preview_btn;
		View controlLl;
		View doneBtn;
		Button close_btn;
		Button refresh_btn;
		View modifyBtn;
		View shareBtn;
		View done;
		ImageView done_img;
	}
}
