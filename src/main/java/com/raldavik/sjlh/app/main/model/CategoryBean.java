/*
 * Holds a category page response and, once fromJSONString has run, answers position questions
 * about one flat list of commodities laid out category after category. fromJSONString first takes
 * cats and the item page from catInitPage when it is present and switches the code to a ShopCode.
 * It then gives items their sort keys and builds the per-category index ranges and the load-next
 * threshold map. getCategoryBound, getCategoryId, getCategoryName and getLoadThreshold read those
 * maps, so they rely on a successful fromJSONString, shown by isValidation. The other lookups walk
 * entry.cats and their children directly, matching by category id. The nested classes model the
 * entry, a category tree node, an item page, more-page responses and shop info.
 */
package com.raldavik.sjlh.app.main.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldavik.runtime.bean.trade.Goods;
import com.raldavik.sjlh.app.main.model.Commodity.Cate;
import com.raldavik.sjlh.app.main.model.Commodity.CommodityCell;
import com.raldavik.sjlh.app.main.module.connection.parser.CategoryCode;
import com.raldavik.sjlh.app.main.module.connection.parser.ShopCode;
import com.raldavik.sjlh.category.filter.GoodsFilter;
import com.raldavik.sjlh.common.model.BaseModel;
import com.raldavik.sjlh.common.parser.ConnectionCode;
import com.raldavik.utils.SLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryBean extends BaseModel {

    private static final String LOG_VERIFY_FAILED = "Category verify failed";
    private String message;
    private int responseCode;
    /**
     * Starts as a CategoryCode and becomes a ShopCode when the response carries catInitPage. A
     * failed verify sets it to the service error code; a successful one sets it to responseCode.
     */
    private CategoryCode code;
    private boolean status;
    private CategoryEntry entry;
    /**
     * Sum of the item counts of the top-level categories that remain after parsing, which is the
     * length of the flat list that the bounds index into.
     */
    private int commodityCount;
    private int categoryCount;
    /**
     * False until fromJSONString reaches its end, so callers should check it before using the
     * map-based lookups.
     */
    private boolean validation;
    /**
     * Maps a category id to its inclusive {first, last} index in the flat list. A category with 0
     * items gets {n, n-1}, which no index can fall inside.
     */
    private Map<Long, int[]> categoryBoundMap;
    private Map<Long, String> categoryTitleMap;
    private Map<Integer, String> boundTitleMap;

    /**
     * Maps a flat-list position to {category id, page number}, the page to request when the list
     * reaches that position.
     */
    private Map<Integer, long[]> loadNextThreshold;
    private Map<Long, long[]> loadPreviousThreshold;

    /**
     * code is created here so that the failure path of fromJSONString can call setCode on it even
     * when none was deserialised.
     */
    public CategoryBean(){
        code = new CategoryCode();
        validation = false;
    }

    /**
     * Prints the stack trace and returns null on any parse exception, so callers must check for
     * null.
     */
    public static CategoryBean instance(String jsonString) {
        try {
            return JSON.parseObject(jsonString, CategoryBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //只关注数据，不关注UI相关信息
    @Override
    public void fromJSONString(String jsonString) {
        // The catInitPage shape is copied into the entry's own fields, so the rest of the method
        // handles both response shapes the same way.
        if(entry != null && entry.catInitPage != null) {
            entry.cats = entry.catInitPage.cats;
            entry.itemPage = entry.catInitPage.getItemPage();
            code = new ShopCode();
        }
        // With no category list, verification fails: validation stays false and the maps are not
        // rebuilt.
        if(entry == null || entry.getCats() == null) {
            SLog.d(LOG_VERIFY_FAILED, "entry:", entry);
            validation = false;
            code.setCode(ConnectionCode.CODE_SERVICE_ERROR);
            return;
        }
        ItemPage itemPage = entry.getItemPage();
        // An empty category list, or a missing or empty item list, swaps in a fresh ItemPage whose
        // catItemList is an empty ArrayList, so the sort loop further down runs zero times. The
        // swap is local and entry.itemPage itself is left unchanged.
        if(entry.getCats().isEmpty() || itemPage == null || itemPage.getCatItemList() == null || itemPage.getCatItemList().isEmpty()) {
            itemPage = new ItemPage();
        }
        commodityCount = 0;
        List<CategoryCat> cats = entry.cats ;
        // Walks backwards so that removing an element does not shift indices still to be visited.
        // Entries whose cat is null are removed, and each category's own items get sortedKey 0, 1,
        // 2 and so on in list order.
        for(int i = cats.size() -1 ;i>=0;i--) {
            CategoryCat cat = cats.get(i);
            if(cat == null || cat.cat == null) {
                cats.remove(cat);
            }
            if(cat != null) {
                List<CommodityCell> catItemList = cat.getItemList();
                if(catItemList != null && !catItemList.isEmpty()) {
                    int offset = 0;
                    //处理排序
                    for(CommodityCell cell: catItemList) {
                        cell.setSortedKey(offset++);
                    }
                }

            }
        }
        //首先初始化每个分类的数据开始和结束边界
        categoryCount = entry.getCats().size();
        //分类ID-》分类边界map
        categoryBoundMap = new HashMap<>();
        //分类ID-》分类标题map
        categoryTitleMap = new HashMap<>();
        //分类边界-》分类标题map
        boundTitleMap = new HashMap<>();
        // Ranges are assigned in list order. Item counts 10, 0 and 5 give {0,9}, {10,9} and
        // {10,14}, and commodityCount becomes 15.
        for(CategoryCat cat : cats) {
            Cate cate = cat.getCat();
            int[] bound = new int[2];
            bound[0] = commodityCount;
            commodityCount += cate.getItemCount();
            bound[1] = commodityCount -1;
            categoryBoundMap.put(cate.getId(), bound);
            categoryTitleMap.put(cate.getId(), cate.getName());
        }
        //处理排序
        for(int i = itemPage.getCatItemList().size() -1 ; i>=0 ;i--) {
            // Null cells are dropped. Each remaining cell keeps as its sortedKey its index from
            // before the removals, because only cells at lower indices are removed after it has
            // been keyed.
            CommodityCell cell = itemPage.getCatItemList().get(i);
            if(cell == null) {
                itemPage.getCatItemList().remove(cell);
            }
            if(cell != null) {
                cell.setSortedKey(i);
            }

        }
        //每页最大的商品数目
        int maxPageSize = 35;
        // For a category that starts at offset and has n items, page j+2 is registered at offset +
        // j*35. For example, 80 items at offset 0 give pageCount 79/35 = 2, so page 2 sits at
        // position 0 (stored as 1) and page 3 at position 35.
        loadNextThreshold = new HashMap<Integer, long[]>();
        int offset = 0;
        for(int i=0; i<cats.size(); i++) {
            CategoryCat cat = cats.get(i);
            Cate cate = cat.getCat();
            // Java integer division truncates toward zero, so n = 0 gives (0-1)/35 = 0 and n = 35
            // gives 34/35 = 0: in both cases no extra page is registered.
            int pageCount = (cate.getItemCount() - 1) / maxPageSize;
            //next offset
            for(int j=0; j<pageCount; j++) {
                long[] catClue = new long[2];
                catClue[0] = cate.getId();
                catClue[1] = j + 2;
                int position = offset + j * maxPageSize;
                if(position == 0) {
                    position = 1;
                }
                loadNextThreshold.put(position, catClue);
            }

            //处理末尾一页
            if(cate.getItemCount() > 0 && (i+1)<cats.size()) {

                long[] catClue = new long[2];
                catClue[0] = cats.get(i+1).getCat().getId();
                catClue[1] = 1;
                int position = offset + pageCount * maxPageSize;
                //避免零界值
                if(position == 0) {
                    position = 1;
                }
                loadNextThreshold.put(position, catClue);
            }
            // Advances by the item count, so thresholds line up with the ranges in
            // categoryBoundMap.
            offset += cate.getItemCount();
        }

        loadPreviousThreshold = new HashMap<Long, long[]>();
        validation = true;
        code.setCode(responseCode);
    }

    //根据分类ID-》分类起止边界
    public int[] getCategoryBound(long categoryId) {
        // Returns null for an id that is not in the map.
        return categoryBoundMap.get(categoryId);
    }

    //根据分类边界-》分类标题
    public String getCategoryName(int categoryBound) {
        // Resolves the position to an id through getCategoryId and then looks up the title. A
        // position inside no range gives id -1 and so usually gives null.
        long categoryId = getCategoryId(categoryBound);
        return categoryTitleMap.get(categoryId);
    }

    public String getBoundName(int bound) {
        return boundTitleMap.get(bound);
    }

    /**
     * Linear scan over the ranges, returning -1 when none contains the position. Non-empty ranges
     * do not overlap and empty ones have first greater than last, so HashMap iteration order does
     * not change the answer.
     */
    public long getCategoryId(int categoryBound) {
        long result = -1;
        for(Map.Entry<Long, int[]> entry : categoryBoundMap.entrySet()) {
            int[] boundArray = entry.getValue();
            if(boundArray != null && boundArray[0] <= categoryBound
                    && boundArray[1] >= categoryBound) {
                result = entry.getKey();
                break;
            }
        }
        return result;
    }

    /**
     * Treats index as a position in entry.cats; returns -1 when the entry is null or the index is
     * out of range.
     */
    public long getCategoryIdByPosition(int index) {
        if(entry == null) {
            return -1;
        }
        List<CategoryCat> catList = entry.cats;
        if(index < 0 || index >= catList.size()) {
            return -1;
        }
        CategoryCat cat = catList.get(index);
        return cat.getCat().getId();
    }

    /**
     * Finds the top-level category catId and adds up its children's item counts. Children whose
     * running total is still below offset are skipped; the rest are joined with commas until the
     * total passes offset by at least 35. For counts 20, 30, 40 and offset 25: 20 is skipped, 50
     * is added (25 so far), 90 is added (65 is at least 35), so the result is the second and third
     * ids. Returns an empty string when the entry, the category or its children are missing.
     */
    public String getSecondaryCategoryIds(long catId, int offset) {
        if(entry == null) {
            return "";
        }
        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == catId) {
                target = catList.get(i);
                break;
            }
        }
        if(target == null) {
            return "";
        }
        List<CategoryCat> childList = target.getChildren();
        if(childList == null) {
            return "";
        }
        int position = 0;
        String catIds = "";
        for(CategoryCat cat : childList) {
            position += cat.getCat().getItemCount();
            //当前分类中的商品数目小于 翻页的偏移量，说明当前分类是不合适的
            if(position < offset) {
                continue;
            }
            if(TextUtils.isEmpty(catIds)){
                catIds = catIds + cat.getCat().getId();
            }else{
                catIds = catIds + "," + cat.getCat().getId();
            }
            //当前的分类已经足够多的商品，跳出
            if(position - offset >= 35) {
                break;
            }
        }

        return catIds;
    }


    /**
     * Returns null when the entry or the category is missing, and an empty list when the category
     * has no children. Makes one TYPE_FILTER_CATEGORY filter per child and skips children with a
     * null cat.
     */
    public List<GoodsFilter> getSecondaryGoodsFilter(long cId){
        if(entry == null) {
            return null;
        }
        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == cId) {
                target = catList.get(i);
                break;
            }
        }
        if(target == null) {
            return null;
        }
        List<CategoryCat> childList = target.getChildren();

        List<GoodsFilter> lists = new ArrayList<>();
        if(childList == null) {
            return lists;
        }

        for(CategoryCat cat : childList){
            Cate cate = cat.getCat();
            if (cate == null) {
                continue;
            }
            String name = cate.getName();
            long id = cate.getId();

            lists.add(new GoodsFilter(GoodsFilter.TYPE_FILTER_CATEGORY, id,name, cate.getSpmContent()));
        }
        return lists;
    }

    /**
     * Looks up a child of a child and makes one TYPE_FILTER_THIRDLY_CATEGORY filter per
     * grandchild. Unlike the secondary version, the misses it checks give an empty list rather
     * than null.
     */
    public List<GoodsFilter> getTernaryGoodsFilter(long cId,long cSubId){
        List<GoodsFilter> lists = new ArrayList<>();
        if(entry == null || entry.cats == null){
            return lists;
        }

        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == cId) {
                target = catList.get(i);
                break;
            }
        }
        if(target == null) {
            return lists;
        }

        CategoryCat subTarget = null;
        for(int i=0; i<target.children.size(); i++) {
            if(target.children.get(i).getCat().getId() == cSubId) {
                subTarget = target.children.get(i);
                break;
            }
        }
        if(subTarget == null || subTarget.getChildren() == null){
            return lists;
        }


        for(CategoryCat cat : subTarget.getChildren()){
            lists.add(new GoodsFilter(GoodsFilter.TYPE_FILTER_THIRDLY_CATEGORY,cat.getCat().getId(),cat.getCat().name,cat.getCat().getSpmContent()));
        }
        return lists;
    }

    //根据分类ID-》分类在列表中的位置
    public int getCategoryIndex(long catId) {
        if(entry == null || entry.cats == null) {
            return -1;
        }
        List<CategoryCat> catList = entry.cats;
        for(int i=0; i<catList.size(); i++) {
            CategoryCat cat = catList.get(i);
            if(cat != null && cat.getCat().getId() == catId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Non-null only at positions that fromJSONString registered; the array is {category id, page
     * number}.
     */
    public long[] getLoadThreshold(int categoryBound) {
        //断点加载的，当前的分类的最后一个边界值、下一次加载的分类ID、下一页的页码
        return loadNextThreshold.get(categoryBound);
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public int getResponseCode() {
        return responseCode;
    }
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
    public CategoryCode getCode() {
        return code;
    }
    public void setCode(CategoryCode code) {
        this.code = code;
    }
    /**
     * Creates a CategoryCode first if none is set, then stores the numeric code in it.
     */
    public void setCode(int code) {
        if(this.code == null) {
            this.code = new CategoryCode();
        }
        this.code.setCode(code);
    }
    public boolean isStatus() {
        return status;
    }
    public void setStatus(boolean status) {
        this.status = status;
    }
    public CategoryEntry getEntry() {
        return entry;
    }
    public void setEntry(CategoryEntry entry) {
        this.entry = entry;
    }
    public int getCommodityCount() {
        return commodityCount;
    }

    public boolean isValidation() {
        return validation;
    }

    public int getCategoryCount() {
        return categoryCount;
    }


    public ItemPage getInitPage(){
        return entry.getItemPage();
    }

    /**
     * Here cId is an index into entry.cats and is range-checked against its size. With isParent
     * and at least one child, the result is the sum of the children's counts, skipping null cats;
     * children with counts 4 and 6 give 10. Otherwise it is the category's own count.
     */
    public int getCommodityCount(int cId,boolean isParent){
        if(entry == null) {
            return 0;
        }
        List<CategoryCat> catList = entry.cats;
        if(cId < 0 || cId >= catList.size()) {
            return 0;
        }


        CategoryCat cat = catList.get(cId);
        if(cat == null || cat.getCat() == null){
            return 0;
        }

        if(isParent && cat.children != null && !cat.children.isEmpty()){
            int commodityCount = 0;
            for(CategoryCat catItem : cat.getChildren()){
                Cate cate = catItem.getCat();
                if (cate == null) {
                    continue;
                }
                commodityCount += cate.getItemCount();
            }
            return commodityCount;
        }else{
            return cat.getCat().getItemCount();
        }
    }

    /**
     * Same counting rule as the index version, but the category is found by its id.
     */
    public int getCommodityCount(long cId,boolean isParent){
        if(entry == null) {
            return 0;
        }
        List<CategoryCat> catList = entry.cats;

        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == cId) {
                target = catList.get(i);
                break;
            }
        }

        CategoryCat cat = target;

        if(cat == null || cat.getCat() == null){
            return 0;
        }

        if(isParent && cat.children != null && !cat.children.isEmpty()){
            int commodityCount = 0;
            for(CategoryCat catItem : cat.getChildren()){
                Cate cate = catItem.getCat();
                if (cate == null) {
                    continue;
                }
                commodityCount += cate.getItemCount();
            }
            return commodityCount;
        }else{
            return cat.getCat().getItemCount();
        }
    }

    /**
     * Returns the item count of child subCId under top-level category cId, or 0 on any miss it
     * checks.
     */
    public int getCommodityCount(long cId,long subCId){
        if(entry == null) {
            return 0;
        }
        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == cId) {
                target = catList.get(i);
                break;
            }
        }

        CategoryCat cat = target;
        if(cat == null){
            return 0;
        }

        for(CategoryCat item : cat.getChildren()){
            Cate cate = item.getCat();
            if(cate == null){
                continue;
            }
            if(cate.getId() == subCId){
                return cate.getItemCount();
            }
        }
        return 0;
    }

    /**
     * Goes one level deeper: the item count of grandchild tCId, reached through cId and then
     * subCId.
     */
    public int getCommodityCount(long cId,long subCId,long tCId){
        if(entry == null) {
            return 0;
        }
        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == cId) {
                target = catList.get(i);
                break;
            }
        }

        if(target == null) {
            return 0;
        }

        CategoryCat subTarget = null;

        for(int i=0; i<target.children.size(); i++) {
            if(target.children.get(i).getCat().getId() == subCId) {
                subTarget = target.children.get(i);
                break;
            }
        }

        if(subTarget == null){
            return 0;
        }

        for(CategoryCat item : subTarget.getChildren()){
            Cate cate = item.getCat();
            if(cate == null){
                continue;
            }
            if(cate.getId() == tCId){
                return cate.getItemCount();
            }
        }
        return 0;
    }

    /**
     * catId 0 wraps the entry's initial item list, and any other id wraps that category's own
     * itemList. The result is a CategoryMore with offset 0 and status true, and the list reference
     * is shared rather than copied. Returns null when there are no items to offer.
     */
    public CategoryMore getCategoryInitList(long catId, long sortBy) {
        if(entry == null) {
            return null;
        }

        // A sortBy of 1 always yields null, so no local item list is offered then.
        if(sortBy == 1L){
            return null;
        }

        if(catId == 0){
            ItemPage itemPage = entry.getItemPage();
            if(itemPage == null || itemPage.getCatItemList() == null || itemPage.getCatItemList().isEmpty()) {
                return null;
            }

            CategoryMore moreInit = new CategoryMore();
            moreInit.setStatus(true);
            moreInit.setOffset(0);
            moreInit.setParentCatId(catId);
            moreInit.entry = new ArrayList<>();
            ItemPage itemPageInit = new ItemPage();
            itemPageInit.setCatItemList(itemPage.getCatItemList());
            moreInit.entry.add(itemPageInit);
            return moreInit;
        }


        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            CategoryCat cat = catList.get(i);
            if(cat.getCat().getId() == catId) {
                target = cat;
                break;
            }
        }
        if(target == null) {
            return null;
        }


        List<CommodityCell> itemList = target.getItemList();
        if(itemList == null || itemList.isEmpty()){
            return null;
        }

        CategoryMore more = new CategoryMore();
        more.setStatus(true);
        more.setOffset(0);
        more.setParentCatId(catId);
        more.entry = new ArrayList<>();

        ItemPage itemPage = new ItemPage();
        itemPage.setCatItemList(itemList);
        more.entry.add(itemPage);

        return more;
    }

    /**
     * Finds the top-level category whose id is subCId and turns a position in its children's
     * combined items into an offset inside the child that holds it. For child counts 10 and 20,
     * position 15 misses [0,10), falls in [10,30) and gives 5. Returns 0 when there are no
     * children and -1 when nothing matches.
     */
    public int getSecondaryCatOffset(int position, long subCId) {
        if(entry == null) {
            return -1;
        }
        List<CategoryCat> catList = entry.cats;
        CategoryCat target = null;
        for(int i=0; i<catList.size(); i++) {
            if(catList.get(i).getCat().getId() == subCId) {
                target = catList.get(i);
                break;
            }
        }
        if(target == null) {
            return -1;
        }
        List<CategoryCat> childList = target.getChildren();
        if(childList == null) {
            return 0;
        }
        int offset = 0;
        for(CategoryCat cat : childList) {
            Cate cate = cat.getCat();
            if(cate == null) {
                continue;
            }
            if(offset <= position && position < (offset+cate.getItemCount())) {
                return position-offset;
            }
            offset += cate.getItemCount();
        }

        return -1;
    }


    /**
     * Returns null when no entry was parsed.
     */
    public ShopInfoV0 getShopInfo() {
        if(entry == null){
            return null;
        }
        return entry.getShopInfoVO();
    }


    /********* CategoryEntry *******************/
    public static class CategoryEntry extends BaseModel {
        private ItemPage itemPage;
        private List<CategoryCat> cats;
        /**
         * When present, fromJSONString copies its cats and itemPage into the two fields above.
         */
        private ShopCategoryEntry catInitPage;
        private ShopInfoV0 shopInfoVO;


        public ShopInfoV0 getShopInfoVO() {
            return shopInfoVO;
        }

        public void setShopInfoVO(ShopInfoV0 shopInfoVO) {
            this.shopInfoVO = shopInfoVO;
        }

        public ItemPage getItemPage() {
            return itemPage;
        }
        public void setItemPage(ItemPage itemPage) {
            this.itemPage = itemPage;
        }
        public List<CategoryCat> getCats() {
            return cats;
        }
        public void setCats(List<CategoryCat> cats) {
            this.cats = cats;
        }

        public ShopCategoryEntry getCatInitPage() {
            return catInitPage;
        }

        public void setCatInitPage(ShopCategoryEntry catInitPage) {
            this.catInitPage = catInitPage;
        }
    }

    /********* CategoryCat *******************/
    public static class CategoryCat extends BaseModel {
        private Cate cat;
        /**
         * Nested categories; the lookups above use them as the second and third levels.
         */
        private List<CategoryCat> children;
        private List<CommodityCell> itemList;

        public Cate getCat() {
            return cat;
        }
        public void setCat(Cate cat) {
            this.cat = cat;
        }
        public List<CategoryCat> getChildren() {
            return children;
        }
        public void setChildren(List<CategoryCat> children) {
            this.children = children;
        }

        public List<CommodityCell> getItemList() {
            return itemList;
        }

        public void setItemList(List<CommodityCell> itemList) {
            this.itemList = itemList;
        }
    }
    /********** ItemPage ***********/
    public static class ItemPage extends BaseModel {
        private long frontCatId;
        private int shopItemCount;
        private int currentPageIndex;
        private boolean hasNextPage;
        //处于列表中position为0的偏移量，用于native向服务器请求数据时带上这一偏移量
        private int nativeOffset = -1;
        /**
         * Starts as an empty list, but the setter can store null, which getCatItemGoodsList
         * handles.
         */
        private List<CommodityCell> catItemList = new ArrayList<>();
        public int getNativeOffset() {
            return nativeOffset;
        }

        public void setNativeOffset(int nativeOffset) {
            this.nativeOffset = nativeOffset;
        }
        public int getCurrentPageIndex() {
            return currentPageIndex;
        }
        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }
        public int getShopItemCount() {
            return shopItemCount;
        }
        public void setShopItemCount(int shopItemCount) {
            this.shopItemCount = shopItemCount;
        }
        public long getFrontCatId() {
            return frontCatId;
        }
        public void setFrontCatId(long frontCatId) {
            this.frontCatId = frontCatId;
        }

        public boolean isHasNextPage() {
            return hasNextPage;
        }

        public void setHasNextPage(boolean hasNextPage) {
            this.hasNextPage = hasNextPage;
        }
        public List<CommodityCell> getCatItemList() {
            return catItemList;
        }

        /**
         * 转换为goods
         */
        public List<Goods> getCatItemGoodsList(){
            // Converts each cell with converToGoods in list order, and returns an empty list when
            // catItemList is null.
            List<Goods> goodsList = new ArrayList<>();
            if(catItemList == null){
                return goodsList;
            }
            for(CommodityCell cell : catItemList){
                goodsList.add(cell.converToGoods());
            }
            return goodsList;
        }

        public void setCatItemList(List<CommodityCell> catItemList) {
            this.catItemList = catItemList;
        }
    }

    //获取每一页的更多数据
    public static class CategoryMore extends BaseModel {
        private long parentCatId;
        private int offset;
        private List<ItemPage> entry;
        private String message;
        private int responseCode;
        private boolean status;
        private long sortBy;

        /**
         * Returns null after printing the stack trace when parsing fails.
         */
        public static CategoryMore instance(String jsonString) {
            try {
                return JSON.parseObject(jsonString, CategoryMore.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        public long getParentCatId() {
            return parentCatId;
        }

        public void setParentCatId(long parentCatId) {
            this.parentCatId = parentCatId;
        }

        public int getOffset() {
            return offset;
        }
        public void setOffset(int offset) {
            this.offset = offset;
        }
        public List<ItemPage> getEntry() {
            return entry;
        }
        public void setEntry(List<ItemPage> entry) {
            this.entry = entry;
        }
        public String getMessage() {
            return message;
        }
        public void setMessage(String message) {
            this.message = message;
        }
        public int getResponseCode() {
            return responseCode;
        }
        public void setResponseCode(int responseCode) {
            this.responseCode = responseCode;
        }
        public boolean isStatus() {
            return status;
        }
        public void setStatus(boolean status) {
            this.status = status;
        }

        public long getSortBy() {
            return sortBy;
        }

        public void setSortBy(long sortBy) {
            this.sortBy = sortBy;
        }
    }

    //获取每一页的更多数据
    public static class CategoryMoreV2 extends CategoryMore {
        /**
         * This field hides the parent's entry; the overridden getter and setter use it, so the
         * parent's field stays untouched through them.
         */
        private List<ItemPage> entry;
        public static CategoryMore instance(String jsonString) {
            try {
                return JSON.parseObject(jsonString, CategoryMore.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        public List<ItemPage> getEntry() {
            return entry;
        }
        @Override
        public void setEntry(List<ItemPage> entry) {
            this.entry = entry;
        }
    }

    /**
     * The alternate response shape; fromJSONString moves its cats and itemPage into CategoryEntry.
     */
    public static class ShopCategoryEntry {
        private List<CategoryCat> cats;
        private ItemPage itemPage;

        public List<CategoryCat> getCats() {
            return cats;
        }

        public void setCats(List<CategoryCat> cats) {
            this.cats = cats;
        }

        public ItemPage getItemPage() {
            return itemPage;
        }

        public void setItemPage(ItemPage itemPage) {
            this.itemPage = itemPage;
        }
    }

    /**
     * Plain holder of shop display fields, returned by getShopInfo; its fields have package
     * access.
     */
    public static class ShopInfoV0{
        long shopId;
        String deliveryAmount;
        String deliveryAmountDesc;
        String freightDesc;
        String fullReduceDesc;
        String leastAmount;
        String name;
        String openTime;
        String shopFavicon;
        int type;
        int color;
        boolean onsell;
        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getDeliveryAmount() {
            return deliveryAmount;
        }

        public void setDeliveryAmount(String deliveryAmount) {
            this.deliveryAmount = deliveryAmount;
        }

        public String getDeliveryAmountDesc() {
            return deliveryAmountDesc;
        }

        public void setDeliveryAmountDesc(String deliveryAmountDesc) {
            this.deliveryAmountDesc = deliveryAmountDesc;
        }

        public String getFreightDesc() {
            return freightDesc;
        }

        public void setFreightDesc(String freightDesc) {
            this.freightDesc = freightDesc;
        }

        public String getFullReduceDesc() {
            return fullReduceDesc;
        }

        public void setFullReduceDesc(String fullReduceDesc) {
            this.fullReduceDesc = fullReduceDesc;
        }

        public String getLeastAmount() {
            return leastAmount;
        }

        public void setLeastAmount(String leastAmount) {
            this.leastAmount = leastAmount;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isOnsell() {
            return onsell;
        }

        public void setOnsell(boolean onsell) {
            this.onsell = onsell;
        }

        public String getOpenTime() {
            return openTime;
        }

        public void setOpenTime(String openTime) {
            this.openTime = openTime;
        }

        public String getShopFavicon() {
            return shopFavicon;
        }

        public void setShopFavicon(String shopFavicon) {
            this.shopFavicon = shopFavicon;
        }

        public long getShopId() {
            return shopId;
        }

        public void setShopId(long shopId) {
            this.shopId = shopId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
