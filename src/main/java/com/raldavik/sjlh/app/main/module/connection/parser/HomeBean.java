/*
 * Parses the whole home-page response and reduces it to one status code the UI can branch on.
 * fromJSONString splits the top-level JSON into string values and hands each to the parser
 * registered under its key: code, the "entry" data, or "message". It copies the data's content
 * rows, then checkContent rewrites the code by checking landmark, city, shops and rows in turn.
 * Most getters delegate to the held ConnectionData and its operation. Column position, page index
 * and sId are set by callers, not read from JSON.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.sjlh.app.main.model.DeliveryShopSign;
import com.raldavik.sjlh.app.main.model.FocusShow;
import com.raldavik.sjlh.app.main.model.HomeCouponShow;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.Scene;
import com.raldavik.sjlh.common.model.BaseModel;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.SLog;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HomeBean extends ConnectionBean {

	/**
	 * Also used by HomeMore: fastjson turns every value into a String, so nested objects reach
	 * each sub-parser as JSON text.
	 */
	public static final TypeReference typeReference = new TypeReference<LinkedHashMap<String, String>>(){};
	private ConnectionData data = new ConnectionData();
	/**
	 * -1 equals POSITION_ALL, so until setHomePosition is called, matchIndex accepts every
	 * position.
	 */
	private int homePosition = -1;
	private String sId;
	private int homePageSize = -1;
	private int homePageIndex = 0;
	private boolean showNoServiceShop = false;

	private  Scene scene;


	public HomeBean() {
		jsonMaps.put(code.getJSONKey(), code);
		jsonMaps.put(data.getJSONKey(), data);
		jsonMaps.put(msg.getJSONKey(), msg);
	}

	@Override
	public void fromJSONString(String value) {
		try{
			// Keys with no registered parser are skipped. If parsing throws, the error is logged
			// and checkContent still runs on whatever was parsed before it.
			LinkedHashMap<String, String> map = (LinkedHashMap<String, String>) JSON.parseObject(value, typeReference);
			for(Map.Entry<String, String> entry : map.entrySet()){
				String key = entry.getKey();
				BaseModel parser = jsonMaps.get(key);
				if (parser != null) {
					parser.fromJSONString(entry.getValue());
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		// The data's rows replace the old ones before checkContent, because that check inspects
		// and prunes contentRows.
		contentRows.clear();
		contentRows.addAll(data.contentRows);
		checkContent();
	}
	
	/**
	 * Passes a style object to the operation, whereas setHomePosition passes only a position.
	 */
	public void setContentStyle(ContentStyle style) {
		data.getOperation().setContentStyle(style);
	}
	
	/**
	 * The checks run in a fixed order and stop at the first failure, so exactly one code is set. A
	 * nonzero server code or a missing landmark becomes CODE_SERVICE_ERROR, an empty city becomes
	 * -7, no shops becomes CODE_NO_ONE_HOUR_SERVICE, and no rows becomes CODE_HOME_NO_DATA. For
	 * example, code 0 with a landmark and a city but an empty shop list ends as
	 * CODE_NO_ONE_HOUR_SERVICE even when rows exist.
	 */
	private void checkContent() {
		// 服务端数据异常，置错误码
		if (code.getCode() != 0) {
			code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
			SLog.d("simply", "home bean check content msg:", this.msg.getMessage(), ",code:", code.getCode());
			return ;
		}
		
		if (data.getLandMark() == null) {
		    // 服务异常
		    code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
		    return ;
		}
		
		// 验证城市信息
		if(TextUtils.isEmpty(getCityName())){
			code.setCode(-7);
		    return;
		}
		
		// 验证商铺信息
		ShopList shops = getShops();
		if (shops==null||shops.getShops().isEmpty()) {
			code.setCode(ConnectionCode.CODE_NO_ONE_HOUR_SERVICE);
			SLog.d("simply", "当前定位下无商铺覆盖, city", getCityName());
		    return ;
		}
		
		// 验证投放数据
		if (contentRows != null && contentRows.isEmpty()) {
			SLog.d("home bean check content, 服务器未返回投放数据");
			code.setCode(ConnectionCode.CODE_HOME_NO_DATA);
			return;
		}
		
		if (contentRows!=null && !contentRows.isEmpty()) {
			MartShowRow row;
			// Walking from the end lets null rows be removed by index without skipping the row
			// that would shift into the freed slot.
			for (int i=contentRows.size()-1; i>=0; --i) {
				row = contentRows.get(i);
				if (row == null) {
					contentRows.remove(i);
					continue ;
				}
				
				row.checkEmptyCell();
			}	
		}
		
	}

	public int getHomePosition() {
		return homePosition;
	}
	
	/**
	 * Also forwards the position through ConnectionData to the operation.
	 */
	public void setHomePosition (int homePosition) {
		this.homePosition = homePosition;
		if (data != null) {
			data.setContentStyle(homePosition);
		}
	}
	
	public boolean isServerError() {
		return code.getCode() == ConnectionCode.CODE_SERVICE_ERROR;
	}
	
	/**
	 * -1 表示全部栏目
	 */
	public boolean isIndexAll() {
		return homePosition == HomeBean.POSITION_ALL;
	}

	public ConnectionCode getCodeBean() {
		return code;
	}

	public ConnectionData getData() {
		return data;
	}

	public List<MartShowRow> getContent() {
		return contentRows;
	}

	public Landmark getLandmarkInfo() {
		return data.getLandMark();
	}
	
	public void setLandmarkInfo(Landmark landmark){
		if(data!=null){
			data.setArea(landmark);
		}
	}

	public ShopList getShops() {
		return data.getShops();
	}

	/**
	 * 获取推荐门店ID,如果推荐门店列表非空，默认取第一个，否则返回-1
     */
	public long getAutoLocateShopId() {
		if (data != null && data.getShops() != null && data.getShops().getShops() != null && data.getShops().getShops().size() > 0) {
			return data.getShops().getShops().get(0).getId();
		}
		return -1;
    }

	/**
	 * 获取定位到的第一家商铺的名称，无商铺时取地标名称
	 */
	public String getLocateText() {
		ShopList shopList = getShops();
		if (shopList != null && shopList.getShops() != null && shopList.getShops().size() != 0) {
			return shopList.getShops().get(0).getName();
		}

		if (getLandmarkInfo() != null) {
			return getLandmarkInfo().getName();
		}

		// With neither shops nor a landmark, the text is empty rather than null.
		return "";
	}


	public ShopList getMallShops() {
		return data.getMallShopVO();
	}

	public boolean success() {
		return !code.error();
	}
	
	/**
	 * Unlike success, this counts only -1 and CODE_SERVICE_ERROR as failures, so -7 or
	 * CODE_HOME_NO_DATA still count as a received response.
	 */
	public boolean responseSuccess() {
		return !(code.getCode() == -1 || code.getCode() == ConnectionCode.CODE_SERVICE_ERROR);
	}
	
	public boolean showNoServiceShop(){
		return showNoServiceShop;
	}
	
	/**
	 * Returns the value just stored, so a caller can set and test in one expression.
	 */
	public boolean setNoServiceShop(boolean showNoServiceShop){
		this.showNoServiceShop = showNoServiceShop;
		return this.showNoServiceShop;
	}
	
	// 服务可用，不包含服务异常，包含城市、覆盖、投放不支持
	public boolean serviceOffered () {
		// Only CODE_SERVICE_NO_OPEN makes this false.
		return !(this.code.getCode() == ConnectionCode.CODE_SERVICE_NO_OPEN);
	}
	
	// 仅仅是服务异常的错误
	public boolean serviceError () {
		return this.code.getCode() == ConnectionCode.CODE_SERVICE_ERROR;
	}
	
	public HomeNotify getHomeNotify() {
	    return data.getNotify();
	}
	
	public FocusShow getFocusShow(){ return data.getOperation().getFocusShow(); }
	
	public HomeCouponShow getHomeCouponShow(){ return data.getOperation().getHomeCouponShow(); }

	public String getCityName(){
		return data.getCityname();
	}
	
	/**
	 * 获取闭店提醒文案
	 */
	public String getCloseMsg() {
	    return data.getCloseMsg();
	}
	
	/**
	 * With homePosition 1, matchIndex(2) is false; with homePosition -1, every position matches.
	 */
	public boolean matchIndex(int position){
		return getHomePosition() == position || isIndexAll();
	}
	
	public int getHomePageSize(){
		return homePageSize;
	}
	
	public static final int POSITION_ALL = -1;	// 所有类
	public static final int POSITION_ONE_HOUR = 1;	// 一小时达
	public static final int POSITION_GLOBAL_SALE = 2;	// 全球购
	public void setHomePageIndex(int homePageIndex){
		this.homePageIndex = homePageIndex;
	}
	
	public int getHomePageIndex(){
		return this.homePageIndex;
	}
	
	/**
	 * The index starts at 0 and 1 is still a first page, so only 2 and above count as load-more.
	 */
	public boolean isHomeLoadMore(){
		return this.homePageIndex>1;
	}

	public String getsId() {
		return sId;
	}

	public void setsId(String sId) {
		this.sId = sId;
	}

	public Scene getScene(){
		return scene;
	}

	public DeliveryShopSign getShopSign() {
		return data.getOperation().getShopSign();
	}
}
