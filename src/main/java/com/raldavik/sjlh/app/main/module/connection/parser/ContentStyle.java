/*
 * Parses a JSON object whose integer keys map to HeadStyle entries into a list sorted by those
 * keys. setJSONKey chooses, by column position, which response field this is read from;
 * fromJSONString rebuilds the cell list on each call.
 */
package com.raldavik.sjlh.app.main.module.connection.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.raldavik.publiclib.Constants;
import com.raldavik.sjlh.app.main.model.HeadStyle;
import com.raldavik.sjlh.app.main.model.MartShow;
import com.raldavik.sjlh.app.main.model.MartShowCell;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContentStyle extends MartShow {
	private List<HeadStyle> cells = new ArrayList<HeadStyle>();
	private TypeReference typeReference = new TypeReference<LinkedHashMap<Integer, HeadStyle>>(){};
	private String key = Constants.getHomeContentStyleVersion();
	@Override
	public String getJSONKey() {
		return key;
	}

	/**
	 * Orders cells by sortedKey, smallest first.
	 */
	private Comparator cellComparator = new Comparator<MartShowCell>(){
		@Override
		public int compare(MartShowCell s1, MartShowCell s2) {
			if (s1 == null || s2 == null) {
				return 0;
			}
			return s1.getSortedKey() < s2.getSortedKey() ? -1 : 1;
		}
	};

	@Override
	public void fromJSONString(String value) {
		try{
			// Cleared first so old and new cells never mix; if parsing throws, the list keeps only
			// cells added before the failure.
			cells.clear();
			LinkedHashMap<Integer, HeadStyle> map = (LinkedHashMap<Integer, HeadStyle>) JSON.parseObject(value, typeReference);
			for(Map.Entry<Integer, HeadStyle> entry : map.entrySet()){
				HeadStyle cell = entry.getValue();
				// Each key is stamped on its cell before sorting, so {"3":a,"1":b} yields [b with
				// key 1, a with key 3].
				cell.setSortedKey(entry.getKey());
				cells.add(cell);
			}
			Collections.sort(cells, cellComparator);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public List<HeadStyle> getStyleCells() {
		return this.cells;
	}
	
	/**
	 * Position 2 reads "dayContentStyle"; position 1 reads the home content style key.
	 */
	public void setJSONKey(int position){
		if(position == 1){
			key = Constants.getHomeContentStyleVersion();
		}else if(position == 2){
			key = "dayContentStyle";
		}else{
			// 其他栏目运营数据沿用1栏目运营数据
			key = Constants.getHomeContentStyleVersion();
		}
	}

}
