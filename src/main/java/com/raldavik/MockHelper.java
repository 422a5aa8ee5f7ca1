/*
 * Holds a fixed sample text of a home-page response and fills a HomeBean's row list with
 * placeholder rows. The static string data is built once when the class loads, and mock never
 * reads it; mock works only through the bean passed in. mock takes the bean's content list, puts a
 * top row in front of whatever is already there, then appends a quick-tool row, a message row, a
 * station row and a brand-shop row, each holding newly constructed items with nothing set on them.
 * The list is changed in place, so the caller sees the new rows through the same bean, and every
 * call adds another full set of five rows.
 */
package com.raldavik;

import com.raldavik.sjlh.app.main.model.BrandShopV2;
import com.raldavik.sjlh.app.main.model.HomeTop;
import com.raldavik.sjlh.app.main.model.MartShowRow;
import com.raldavik.sjlh.app.main.model.MsgAisle;
import com.raldavik.sjlh.app.main.model.QuickTool;
import com.raldavik.sjlh.app.main.model.Station;
import com.raldavik.sjlh.app.main.module.connection.parser.HomeBean;

import java.util.List;

/**
 * Has only static members and declares no constructor, so callers use it through the class name.
 * The compiler still supplies a public no-argument constructor, but no instance state exists for
 * it to set up.
 */
public class MockHelper {
  /**
   * Public, static and not final, so any code can read it or replace the whole string at run time.
   * It is one long concatenated literal holding two blocks. The first block is a JSON-style object
   * whose entry part holds an adVO map of ad slots, each keyed by "0", plus currentTime,
   * landmarkVO, mallShopVOList and shopList, followed by message, responseCode, status and
   * success. A short plain-text section then introduces a second object with the same layout but
   * unquoted keys and slot names beginning with 1hArrives. Some lines carry trailing // notes
   * inside the text, and those notes become part of the string.
   */
  public static  String data = "{\n" +
          "  \"entry\": {\n" +
          "        \"adVO\": {\n" +
          "            \"homeEnterpriseCopywriter\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"cycle\",\n" +
          "                    \"weight\": 9,\n" +
          "                    \"workflowName\": \"企业文化文案\",\n" +
          "                    \"textColor\": \"#000000\", //文案颜色\n" +
          "                    \"preheat\": false,\n" +
          "                    \"resName\": \"主页-企业文化文案\",\n" +
          "                    \"startTime\": \"2018-11-01 00:00:00\",\n" +
          "                    \"text\": \"企业文案内容1\", //文案\n" +
          "                    \"endTime\": \"2025-11-11 23:59:59\",\n" +
          "                    \"id\": 2208,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2208\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeTopBanner\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-顶部banner\",\n" +
          "                    \"imgUrl\": \"\", //图片链接\n" +
          "                    \"preheat\": false,\n" +
          "                    \"contentUrl\": \"\", //跳转链接\n" +
          "                    \"resName\": \"主页-顶部banner\",\n" +
          "                    \"startTime\": \"2018-11-01 00:00:00\",\n" +
          "                    \"endTime\": \"2025-11-30 23:59:59\",\n" +
          "                    \"id\": 2209,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2209\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeTopBigImg\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-顶部大促图片\",\n" +
          "                    \"imgUrl\": \"\", //大促图片\n" +
          "                    \"preheat\": false,\n" +
          "                    \"contentUrl\": \"\", //跳转链接\n" +
          "                    \"resName\": \"主页-顶部大促图片\",\n" +
          "                    \"navTextColor\": \"#000000\", //导航文本颜色\n" +
          "                    \"startTime\": \"2018-11-09 00:00:00\",\n" +
          "                    \"endTime\": \"2025-11-09 23:59:59\",\n" +
          "                    \"id\": 2225,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2225\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeMainBusiness\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-主业务区\",\n" +
          "                    \"imgUrl\": \"http://img.mall.example/img/n/11/09/1541747880056_9113.jpg\", //图片链接\n" +
          "                    \"preheat\": false,\n" +
          "                    \"contentUrl\": \"www.baidu.com?spm=a_meiyijia_app.b_index.c_homeMainBusiness.d_0&dspm=common.2226&activityId=2226\", //跳转链接\n" +
          "                    \"resName\": \"主页-主业务区\",\n" +
          "                    \"spmContent\": {\n" +
          "                        \"spmIndex\": \"0\",\n" +
          "                        \"content\": {\n" +
          "                            \"resCode\": \"homeMainBusiness\",\n" +
          "                            \"workflowName\": \"主页-主业务区\",\n" +
          "                            \"workflowId\": 2226\n" +
          "                        }\n" +
          "                    },\n" +
          "                    \"startTime\": \"2018-11-09 00:00:00\",\n" +
          "                    \"endTime\": \"2025-11-09 23:59:59\",\n" +
          "                    \"id\": 2226,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2226\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeTools\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-工具区\",\n" +
          "                    \"title\": \"大促\", //主标题\n" +
          "                    \"imgUrl\": \"http://img.mall.example/img/n/11/09/1541747921146_313.jpg\",\n" +
          "                    \"preheat\": false,\n" +
          "                    \"contentUrl\": \"www.baidu.com?spm=a_meiyijia_app.b_index.c_homeTools.d_0&dspm=common.2227&activityId=2227\",\n" +
          "                    \"resName\": \"主页-工具区\",\n" +
          "                    \"subTitle\": \"大促促\", //副标题\n" +
          "                    \"spmContent\": {\n" +
          "                        \"spmIndex\": \"0\",\n" +
          "                        \"content\": {\n" +
          "                            \"resCode\": \"homeTools\",\n" +
          "                            \"workflowName\": \"主页-工具区\",\n" +
          "                            \"workflowId\": 2227\n" +
          "                        }\n" +
          "                    },\n" +
          "                    \"startTime\": \"2018-11-09 00:00:00\",\n" +
          "                    \"endTime\": \"2025-11-09 23:59:59\",\n" +
          "                    \"id\": 2227,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2227\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeBrandShops\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-品牌馆\",\n" +
          "                    \"imgUrl\": \"http://img.mall.example/img/n/11/09/1541747993919_1588.jpg\",\n" +
          "                    \"preheat\": false,\n" +
          "                    \"contentUrl\": \"www.baidu.com?spm=a_meiyijia_app.b_index.c_homeBrandShops.d_0&dspm=common.2229&activityId=2229\",\n" +
          "                    \"resName\": \"主页-品牌馆\",\n" +
          "                    \"spmContent\": {\n" +
          "                        \"spmIndex\": \"0\",\n" +
          "                        \"content\": {\n" +
          "                            \"resCode\": \"homeBrandShops\",\n" +
          "                            \"workflowName\": \"主页-品牌馆\",\n" +
          "                            \"workflowId\": 2229\n" +
          "                        }\n" +
          "                    },\n" +
          "                    \"startTime\": \"2018-11-09 00:00:00\",\n" +
          "                    \"endTime\": \"2025-11-09 23:59:59\",\n" +
          "                    \"id\": 2229,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2229\n" +
          "                }\n" +
          "            },\n" +
          "            \"homeContentStyle\": {\n" +
          "                \"0\": {\n" +
          "                    \"targetCity\": \"杭州\",\n" +
          "                    \"deliveryType\": \"common\",\n" +
          "                    \"weight\": 1,\n" +
          "                    \"workflowName\": \"主页-企业文化文案\",\n" +
          "                    \"layoutName\": \"homeEnterpriseCopywriter\",\n" +
          "                    \"titleImage\": \"\",\n" +
          "                    \"preheat\": false,\n" +
          "                    \"titleBar\": \"\",\n" +
          "                    \"resName\": \"主页-样式\",\n" +
          "                    \"titleName\": \"企业文化文案\", //资源位名\n" +
          "                    \"subTitle\": \"\", //副标题\n" +
          "                    \"divider\": \"\", //分割线\n" +
          "                    \"layoutStyle\": \"homeTitle\", //样式\n" +
          "                    \"startTime\": \"2018-11-09 00:00:00\",\n" +
          "                    \"endTime\": \"2018-11-30 23:59:59\",\n" +
          "                    \"id\": 2211,\n" +
          "                    \"contentType\": 0,\n" +
          "                    \"workflowId\": 2211,\n" +
          "                    \"height\": \"\"//高度\n" +
          "                }\n" +
          "            }\n" +
          "        },\n" +
          "        \"currentTime\": 1541752522146,\n" +
          "        \"landmarkVO\": {\n" +
          "            \"address\": \"西湖区示例路1号\",\n" +
          "            \"city\": \"杭州市\",\n" +
          "            \"cityCode\": 330100,\n" +
          "            \"dist\": null,\n" +
          "            \"distDesc\": null,\n" +
          "            \"district\": \"西湖区\",\n" +
          "            \"districtCode\": null,\n" +
          "            \"landmarkId\": 1270365,\n" +
          "            \"lat\": 30.294978,\n" +
          "            \"lng\": 120.075542,\n" +
          "            \"name\": \"杭州蒋村商务中心\",\n" +
          "            \"province\": \"浙江省\",\n" +
          "            \"provinceCode\": null,\n" +
          "            \"type\": 1\n" +
          "        },\n" +
          "        \"mallShopVOList\": [\n" +
          "            {\n" +
          "                \"address\": \"示例路2号\",\n" +
          "                \"city\": \"杭州\",\n" +
          "                \"cityCode\": 330100,\n" +
          "                \"deliveryAreaType\": 1,\n" +
          "                \"desc\": \"线上线下同款同价，全城覆盖物流\",\n" +
          "                \"dist\": 0,\n" +
          "                \"distDesc\": null,\n" +
          "                \"id\": 1007896,\n" +
          "                \"lat\": 30.287391662597656,\n" +
          "                \"lng\": 120.10065460205078,\n" +
          "                \"logoPicUrl\": null,\n" +
          "                \"name\": \"示例超市(杭州示例店)\",\n" +
          "                \"nearLandmarkVO\": null,\n" +
          "                \"organizeId\": 0,\n" +
          "                \"picUrl\": \"\",\n" +
          "                \"referUrl\": \"http://m.mall.example/mall/mallhomepage.html?shopIds=1007896&cityCode=杭州\",\n" +
          "                \"status\": 100,\n" +
          "                \"tag\": 1,\n" +
          "                \"test\": false,\n" +
          "                \"type\": 10\n" +
          "            }\n" +
          "        ],\n" +
          "        \"shopList\": [\n" +
          "            {\n" +
          "                \"address\": \"示例街3号02店\",\n" +
          "                \"city\": \"杭州市\",\n" +
          "                \"cityCode\": 330100,\n" +
          "                \"deliveryAreaType\": 1,\n" +
          "                \"dist\": 0.23602210967129436,\n" +
          "                \"distDesc\": null,\n" +
          "                \"id\": 1006202,\n" +
          "                \"lat\": 30.292863845825195,\n" +
          "                \"lng\": 120.07575988769531,\n" +
          "                \"logoPicUrl\": null,\n" +
          "                \"name\": \"示例购(测试店1店)\",\n" +
          "                \"nearLandmarkVO\": null,\n" +
          "                \"organizeId\": null,\n" +
          "                \"picUrl\": \"\",\n" +
          "                \"status\": 100,\n" +
          "                \"tag\": 3,\n" +
          "                \"test\": null,\n" +
          "                \"type\": 1\n" +
          "            },\n" +
          "            {\n" +
          "                \"address\": \"示例路4号\",\n" +
          "                \"city\": \"杭州\",\n" +
          "                \"cityCode\": 330100,\n" +
          "                \"deliveryAreaType\": 1,\n" +
          "                \"dist\": 0.236063676599349,\n" +
          "                \"distDesc\": null,\n" +
          "                \"id\": 1008714,\n" +
          "                \"lat\": 30.292863845825195,\n" +
          "                \"lng\": 120.07575988769531,\n" +
          "                \"logoPicUrl\": null,\n" +
          "                \"name\": \"坪销测试1\",\n" +
          "                \"nearLandmarkVO\": null,\n" +
          "                \"organizeId\": null,\n" +
          "                \"picUrl\": null,\n" +
          "                \"status\": 100,\n" +
          "                \"tag\": 1,\n" +
          "                \"test\": null,\n" +
          "                \"type\": 1\n" +
          "            }\n" +
          "        ]\n" +
          "    },\n" +
          "    \"message\": \"成功\",\n" +
          "    \"responseCode\": 0,\n" +
          "    \"status\": true,\n" +
          "    \"success\": true\n" +
          "}\n" +
          "二、到家投放接口：\n" +
          "       1.请求URL: https://api.mall.example/landmark/homepage/selfAppHomePage?landmarkId=1270365&organizeId=72&pageCode=lianhua1hArrivesPageV1\n" +
          "       2.返回数据示例：\n" +
          "{\n" +
          "   entry: {\n" +
          "        adVO: {\n" +
          "            1hArrivesShopImg: {\n" +
          "                0: {\n" +
          "                    targetCity: \"杭州\",\n" +
          "                    deliveryType: \"common\",\n" +
          "                    weight: 1,\n" +
          "                    workflowName: \"到家首页-店招图片\",\n" +
          "                    imgUrl: \"http://img.mall.example/img/n/11/09/1541748064955_6603.jpg\",//banner图\n" +
          "                    preheat: false,\n" +
          "                    contentUrl: \"www.baidu.com?spm=a_meiyijia_app.b_index.c_1hArrivesShopImg.d_0&dspm=common.2230&activityId=2230\",//跳转链接\n" +
          "                    resName: \"到家首页-店招图片\",\n" +
          "                    spmContent: {\n" +
          "                        spmIndex: \"0\",\n" +
          "                        content: {\n" +
          "                            resCode: \"1hArrivesShopImg\",\n" +
          "                            workflowName: \"到家首页-店招图片\",\n" +
          "                            workflowId: 2230\n" +
          "                        }\n" +
          "                    },\n" +
          "                    startTime: \"2018-11-09 00:00:00\",\n" +
          "                    endTime: \"2025-11-09 23:59:59\",\n" +
          "                    id: 2230,\n" +
          "                    contentType: 0,\n" +
          "                    workflowId: 2230\n" +
          "                }\n" +
          "            },\n" +
          "            1hArrivesThreeAct: {\n" +
          "                0: {\n" +
          "                    targetCity: \"杭州\",\n" +
          "                    deliveryType: \"common\",\n" +
          "                    weight: 1,\n" +
          "                    workflowName: \"到家首页-3个活动\",\n" +
          "                    imgUrl: \"http://img.mall.example/img/n/11/09/1541748136782_1971.jpg\",//图片\n" +
          "                    preheat: false,\n" +
          "                    contentUrl: \"www.baidu.com?spm=a_meiyijia_app.b_index.c_1hArrivesThreeAct.d_0&dspm=common.2231&activityId=2231\",//跳转链接\n" +
          "                    resName: \"到家首页-3个活动\",\n" +
          "                    spmContent: {\n" +
          "                        spmIndex: \"0\",\n" +
          "                        content: {\n" +
          "                            resCode: \"1hArrivesThreeAct\",\n" +
          "                            workflowName: \"到家首页-3个活动\",\n" +
          "                            workflowId: 2231\n" +
          "                        }\n" +
          "                    },\n" +
          "                    startTime: \"2018-11-09 00:00:00\",\n" +
          "                    endTime: \"2025-11-09 23:59:59\",\n" +
          "                    id: 2231,\n" +
          "                    contentType: 0,\n" +
          "                    workflowId: 2231\n" +
          "                }\n" +
          "            },\n" +
          "            1hArrivesMiddleBanner: {\n" +
          "                0: {\n" +
          "                    targetCity: \"杭州\",\n" +
          "                    deliveryType: \"common\",\n" +
          "                    weight: 1,\n" +
          "                    workflowName: \"到家首页-中部banner\",\n" +
          "                    imgUrl: \"http://img.mall.example/img/n/11/09/1541748191798_1775.jpg\",//图片\n" +
          "                    preheat: false,\n" +
          "                    contentUrl: \"www.baidu.com?spm=a_meiyijia_app.b_index.c_1hArrivesMiddleBanner.d_0&dspm=common.2232&activityId=2232\",//跳转链接\n" +
          "                    resName: \"到家首页-中部banner\",\n" +
          "                    spmContent: {\n" +
          "                        spmIndex: \"0\",\n" +
          "                        content: {\n" +
          "                            resCode: \"1hArrivesMiddleBanner\",\n" +
          "                            workflowName: \"到家首页-中部banner\",\n" +
          "                            workflowId: 2232\n" +
          "                        }\n" +
          "                    },\n" +
          "                    startTime: \"2018-11-09 00:00:00\",\n" +
          "                    endTime: \"2025-11-09 23:59:59\",\n" +
          "                    id: 2232,\n" +
          "                    contentType: 0,\n" +
          "                    workflowId: 2232\n" +
          "                }\n" +
          "            },\n" +
          "            1hArrivesBrandShops: {\n" +
          "                0: {\n" +
          "                    targetCity: \"杭州\",\n" +
          "                    deliveryType: \"common\",\n" +
          "                    weight: 1,\n" +
          "                    workflowName: \"到家首页-品牌馆\",\n" +
          "                    imgUrl: \"http://img.mall.example/img/n/11/09/1541748286178_6174.jpg\",//图片\n" +
          "                    preheat: false,\n" +
          "                    contentUrl: \"www.baidu.com?spm=a_meiyijia_app.b_index.c_1hArrivesBrandShops.d_0&dspm=common.2233&activityId=2233\",//跳转链接\n" +
          "                    resName: \"到家首页-品牌馆\",\n" +
          "                    spmContent: {\n" +
          "                        spmIndex: \"0\",\n" +
          "                        content: {\n" +
          "                            resCode: \"1hArrivesBrandShops\",\n" +
          "                            workflowName: \"到家首页-品牌馆\",\n" +
          "                            workflowId: 2233\n" +
          "                        }\n" +
          "                    },\n" +
          "                    startTime: \"2018-11-09 00:00:00\",\n" +
          "                    endTime: \"2025-11-09 23:59:59\",\n" +
          "                    id: 2233,\n" +
          "                    contentType: 0,\n" +
          "                    workflowId: 2233\n" +
          "                }\n" +
          "            },\n" +
          "            1hArrivesContentStyle: {\n" +
          "                0: {\n" +
          "                    targetCity: \"杭州\",\n" +
          "                    deliveryType: \"common\",\n" +
          "                    weight: 1,\n" +
          "                    workflowName: \"到家首页-店招图片\",\n" +
          "                    layoutName: \"1hArrivesShopImg\",\n" +
          "                    titleImage: \"\",\n" +
          "                    preheat: false,\n" +
          "                    titleBar: \"\",\n" +
          "                    resName: \"到家首页-样式\",\n" +
          "                    titleName: \"到家店招图片\",\n" +
          "                    subTitle: \"\",\n" +
          "                    divider: \"\",\n" +
          "                    layoutStyle: \"shopSign\",\n" +
          "                    startTime: \"2018-11-09 00:00:00\",\n" +
          "                    endTime: \"2025-11-09 23:59:59\",\n" +
          "                    id: 2219,\n" +
          "                    contentType: 0,\n" +
          "                    workflowId: 2219,\n" +
          "                    height: \"\"\n" +
          "                }\n" +
          "            }\n" +
          "        },\n" +
          "        currentTime: 1541753387139,\n" +
          "        landmarkVO: {\n" +
          "            address: \"西湖区示例路1号\",\n" +
          "            city: \"杭州市\",\n" +
          "            cityCode: 330100,\n" +
          "            dist: null,\n" +
          "            distDesc: null,\n" +
          "            district: \"西湖区\",\n" +
          "            districtCode: null,\n" +
          "            landmarkId: 1270365,\n" +
          "            lat: 30.294978,\n" +
          "            lng: 120.075542,\n" +
          "            name: \"杭州蒋村商务中心\",\n" +
          "            province: \"浙江省\",\n" +
          "            provinceCode: null,\n" +
          "            type: 1\n" +
          "        },\n" +
          "        mallShopVOList: [\n" +
          "            {\n" +
          "                address: \"示例路2号\",\n" +
          "                city: \"杭州\",\n" +
          "                cityCode: 330100,\n" +
          "                deliveryAreaType: 1,\n" +
          "                desc: \"线上线下同款同价，全城覆盖物流\",\n" +
          "                dist: 0,\n" +
          "                distDesc: null,\n" +
          "                id: 1007896,\n" +
          "                lat: 30.287391662597656,\n" +
          "                lng: 120.10065460205078,\n" +
          "                logoPicUrl: null,\n" +
          "                name: \"示例超市(杭州示例店)\",\n" +
          "                nearLandmarkVO: null,\n" +
          "                organizeId: 0,\n" +
          "                picUrl: \"\",\n" +
          "                referUrl: \"http://m.mall.example/mall/mallhomepage.html?shopIds=1007896&cityCode=杭州\",\n" +
          "                status: 100,\n" +
          "                tag: 1,\n" +
          "                test: false,\n" +
          "                type: 10\n" +
          "            }\n" +
          "        ],\n" +
          "        shopList: [\n" +
          "            {\n" +
          "                address: \"示例街3号02店\",\n" +
          "                city: \"杭州市\",\n" +
          "                cityCode: 330100,\n" +
          "                deliveryAreaType: 1,\n" +
          "                dist: 0.23602210967129436,\n" +
          "                distDesc: null,\n" +
          "                id: 1006202,\n" +
          "                lat: 30.292863845825195,\n" +
          "                lng: 120.07575988769531,\n" +
          "                logoPicUrl: null,\n" +
          "                name: \"示例购(测试店1店)\",\n" +
          "                nearLandmarkVO: null,\n" +
          "                organizeId: null,\n" +
          "                picUrl: \"\",\n" +
          "                status: 100,\n" +
          "                tag: 3,\n" +
          "                test: null,\n" +
          "                type: 1\n" +
          "            },\n" +
          "            {\n" +
          "                address: \"示例路4号\",\n" +
          "                city: \"杭州\",\n" +
          "                cityCode: 330100,\n" +
          "                deliveryAreaType: 1,\n" +
          "                dist: 0.236063676599349,\n" +
          "                distDesc: null,\n" +
          "                id: 1008714,\n" +
          "                lat: 30.292863845825195,\n" +
          "                lng: 120.07575988769531,\n" +
          "                logoPicUrl: null,\n" +
          "                name: \"坪销测试1\",\n" +
          "                nearLandmarkVO: null,\n" +
          "                organizeId: null,\n" +
          "                picUrl: null,\n" +
          "                status: 100,\n" +
          "                tag: 1,\n" +
          "                test: null,\n" +
          "                type: 1\n" +
          "            }\n" +
          "        ]\n" +
          "    },\n" +
          "    message: \"成功\",\n" +
          "    responseCode: 0,\n" +
          "    status: true,\n" +
          "    success: true\n" +
          "}";

    /**
     * Fills the bean with five placeholder rows. bean must not be null, and getContent() must
     * return a non-null list that accepts add and add-at-index. A null bean or a null list makes
     * the first use throw NullPointerException, and an unmodifiable list such as one from List.of
     * throws UnsupportedOperationException. A failure after the first insertion leaves the rows
     * added so far in place. Nothing is returned: the only result is the change to the list that
     * the bean already holds.
     */
    public static void mock(HomeBean bean){
        // Keeps a reference to the bean's own list rather than a copy. Every add below therefore
        // changes the data the bean exposes, and the caller needs nothing back from this method.
        List<MartShowRow>content=bean.getContent();
        // The top row is built and given its cell before it goes into the list, so the list never
        // holds a row with no cell in it.
        HomeTop.HomeTopRow homeTopRow=new HomeTop.HomeTopRow();
        // Gives the top row exactly one cell. That cell is built with its no-argument constructor,
        // and no field on it is set here.
        homeTopRow.addMartShowCell(new HomeTop.HomeTopRowItem());
        // Inserting at index 0 shifts every existing row one place to the right, so the top row
        // comes first however many rows the bean already had. Example: a list [A, B] becomes
        // [HomeTop, A, B]. On an empty list, index 0 is still valid and the top row becomes the
        // only element. A second call puts a second top row ahead of the first.
        content.add(0,homeTopRow);

        // The quick-tool row and the rows after it are appended with plain add, so they go after
        // all existing content rather than next to the top row. Example: [HomeTop, A, B] becomes
        // [HomeTop, A, B, QuickTool].
        QuickTool.QuickToolRow quickToolRow=new QuickTool.QuickToolRow();
        // Builds three separate item objects instead of reusing one, so each cell slot refers to
        // its own instance and changing one item later does not change the others.
        QuickTool.QuickToolItem item = new QuickTool.QuickToolItem();
        QuickTool.QuickToolItem item1 = new QuickTool.QuickToolItem();
        QuickTool.QuickToolItem item2 = new QuickTool.QuickToolItem();
        // The cells go in as item, then item1, then item2. This call order is the order in which
        // the row receives them.
        quickToolRow.addMartShowCell(item);
        quickToolRow.addMartShowCell(item1);
        quickToolRow.addMartShowCell(item2);
        // The quick-tool row is added only after all three of its cells are attached. Any code
        // holding the list therefore never sees this row partly filled.
        content.add(quickToolRow);

        // The message row follows the same build-then-add pattern as the rows above it, but it
        // holds only one cell.
        MsgAisle.MsgRow msgRow=new MsgAisle.MsgRow();
        // The single message cell is built with its default constructor and passed in directly. No
        // local variable is kept, because nothing else in the method refers to it.
        msgRow.addMartShowCell(new MsgAisle.MsgRowItem());
        // Appended after the quick-tool row. Example: starting from [A, B], the list is now
        // [HomeTop, A, B, QuickTool, Msg].
        content.add(msgRow);

        // The station row takes three cells, like the quick-tool and brand-shop rows. Only the top
        // row and the message row have a single cell.
        Station.StationRow stationRow=new Station.StationRow();
        // The names item3 to item5 carry on the numbering from the quick-tool items. They are new,
        // independent objects, not references to item, item1 or item2.
        Station.StationItem item3 =new Station.StationItem();
        Station.StationItem item4 =new Station.StationItem();
        Station.StationItem item5 =new Station.StationItem();
        // Cells go in as item3, item4, item5. Reordering these calls changes only the order in
        // which the row receives them.
        stationRow.addMartShowCell(item3);
        stationRow.addMartShowCell(item4);
        stationRow.addMartShowCell(item5);
        // Appended as the fourth row after existing content. With an empty starting list, the list
        // now has size 4: HomeTop, QuickTool, Msg, Station.
        content.add(stationRow);

        // The brand-shop row is the last one built. It uses the nested Row and Item types of
        // BrandShopV2, so it sits at the end of the list after this call.
        BrandShopV2.BrandShopV2Row brandShopV2Row=new BrandShopV2.BrandShopV2Row();
        // Three more independent items, item6 to item8, each made by its no-argument constructor
        // with no fields set.
        BrandShopV2.BrandShopV2Item item6 = new BrandShopV2.BrandShopV2Item();
        BrandShopV2.BrandShopV2Item item7 = new BrandShopV2.BrandShopV2Item();
        BrandShopV2.BrandShopV2Item item8 = new BrandShopV2.BrandShopV2Item();
        // Added in the order item6, item7, item8, which gives the row three cells, the same count
        // as the quick-tool and station rows.
        brandShopV2Row.addMartShowCell(item6);
        brandShopV2Row.addMartShowCell(item7);
        brandShopV2Row.addMartShowCell(item8);
        // Final append. Across the five rows the method creates 11 items: 1 top, 3 quick-tool, 1
        // message, 3 station and 3 brand-shop. The list grows by exactly five. Example: an initial
        // size of 2 becomes 7, ordered [HomeTop, A, B, QuickTool, Msg, Station, BrandShopV2].
        // Calling mock twice on the same bean gives size 12, with two top rows at the front.
        content.add(brandShopV2Row);

    }
}
