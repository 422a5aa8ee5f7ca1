/*
 * Parses the "entry" object of a home response into landmark, shop lists, ad operation data, city
 * name, closing message and change notice. fromJSONString reads each known field with org.json and
 * hands the shop list and ad object to the sub-parsers the constructor registered in jsonMaps. It
 * then copies the operation's content rows into its own contentRows, which HomeBean takes over.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.sjlh.common.model.Landmark;
import com.raldavik.sjlh.common.model.ShopList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionData extends ConnectionBean{

	private Landmark area;

	private ShopList shops;
	
	/**
	 * 商场商铺数据
	 */
	private ShopList mallShopVO;

	private Operation adv;

	private HomeNotify notify;
	
	private String cityname;
	// 闭店提醒文案，服务端返回 "null" 时置空
	private String closeMsg;

	/**
	 * Only shops and adv go into jsonMaps, and the "shopList" and "adVO" lookups in fromJSONString
	 * depend on those being their JSON keys. mallShopVO and notify are filled directly instead.
	 */
	public ConnectionData(){
		shops = new ShopList();
		mallShopVO = new ShopList();
		adv = new Operation();
		notify = new HomeNotify();

		jsonMaps.put(shops.getJSONKey(), shops);
		jsonMaps.put(adv.getJSONKey(), adv);
	}

	@Override
	public void fromJSONString(String value) {
		// Null or empty input returns before anything changes, so all fields and contentRows keep
		// their previous values.
		if (TextUtils.isEmpty(value)) {
			return ;
		}

		super.fromJSONString(value);
		try {
			JSONObject obj = new JSONObject(value);
			if(obj.has("landmarkVO")){
				JSONObject landmarkJson = obj.getJSONObject("landmarkVO");
				// Without "landmarkVO", area keeps its earlier value; HomeBean treats a null area
				// as a service error.
				area = JSON.parseObject(landmarkJson.toString(), Landmark.class);
			}
			if(obj.has("shopList")){
				JSONArray shopListJson = obj.getJSONArray("shopList");
				jsonMaps.get("shopList").fromJSONString(shopListJson.toString());
			}

			if(obj.has("adVO")){
				JSONObject adJson = obj.getJSONObject("adVO");
				jsonMaps.get("adVO").fromJSONString(adJson.toString());
			}
			if (obj.has("cityname")) {
				cityname = obj.getString("cityname");
			}
			if (obj.has("mallShopVOList")) {
				String mallShopJson = obj.getString("mallShopVOList");
				this.mallShopVO.fromJSONString(mallShopJson);
			}
			
			if (obj.has("closeMsg")) {
				this.closeMsg = obj.getString("closeMsg");
				if ("null".equals(closeMsg)) {
					this.closeMsg = null;
				}
			}
			
			// A missing "notify" object resets isChange to false but leaves changeMsg as it was; a
			// present object updates only the fields it contains.
			if (obj.has("notify")) {
				JSONObject notifyJson = obj.getJSONObject("notify");
				if (notifyJson.has("isChange")) {
					boolean isChange = notifyJson.getBoolean("isChange");
					notify.setIsChange(isChange);
				}
				
				if (notifyJson.has("changeMsg")) {
					String msg = notifyJson.getString("changeMsg");
					notify.setChangeMsg(msg);
				}
			} else {
				notify.setIsChange(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}

		// The operation's rows replace the old ones even when parsing stopped partway.
		contentRows.clear();
		contentRows.addAll(adv.contentRows);
	}

	public Landmark getLandMark() {
		return area;
	}

	public void setArea(Landmark landmark) {
		this.area = landmark;
	}

	public ShopList getShops() {
		return shops;
	}

	public ShopList getMallShopVO() {
		return this.mallShopVO;
	}

	public void setMallShopVO(ShopList shopList) {
		this.mallShopVO = shopList;
	}

	public Operation getOperation() {
		return adv;
	}

	public HomeNotify getNotify() {
		return notify;
	}

	@Override
	public String getJSONKey() {
		return "entry";
	}

	/**
	 * Forwards the column position to the operation; HomeBean.setHomePosition reaches the
	 * operation through this.
	 */
	public void setContentStyle(int position){
		if(adv!=null){
			adv.setContentStyle(position);
		}
	}
	
	/**
	 * The cityname field, null until a response with cityname is parsed or setCityname is called.
	 */
	public String getCityname(){
		return cityname;
	}
	
	public String getCloseMsg() {
	    return this.closeMsg;
	}
	
	public void setCityname(String city){
		this.cityname = city;
	}
}
