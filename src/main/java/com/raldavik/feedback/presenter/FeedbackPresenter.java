/*
 * Submits a user feedback comment, uploading any attached local images first. commitComment
 * chooses the path: with no real image paths the comment is posted directly. Otherwise each image
 * is decoded and posted as its own upload request, and the key each success returns is collected.
 * Upload results reach the callbacks matched by the name given to into(), with the comment and
 * contract carried along as extra arguments. The two counters and the key list are reset on every
 * commit and shared by all upload callbacks; the comment is posted with the keys only when the
 * success count reaches the number submitted, and the outcome is reported through
 * CommitComentContract.
 */
package com.raldavik.feedback.presenter;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.raldavik.feedback.bean.CommentBean;
import com.raldavik.feedback.bean.UploadImageResponse;
import com.raldavik.network.BitmapBinary;
import com.raldavik.network.NetworkCallback;
import com.raldavik.network.bean.CommonResponse;
import com.raldavik.network.request.BasicRequest;
import com.raldavik.network.request.RequestBuilder;
import com.raldavik.network.response.ResponseType;
import com.raldavik.sjlh.common.base.UrlProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传反馈图片Presenter
 */

public class FeedbackPresenter {
    private int submitImageCount;
    private int alreadyUploadImgCount;
    private List<String> uploadedImageKeys;


    public FeedbackPresenter() {
    }

    /**
     * 提交评论
     * @param commentBean:评论实体类
     * @param imagePaths:评论图片路径列表
     */
    public void commitComment(CommentBean commentBean,List<String> imagePaths,CommitComentContract contract) {

        // A list holding a single empty string means no images; uploadedImageKeys is cleared so
        // the plain comment carries no keys left from an earlier commit. imagePaths must not be
        // null, and any other list, including an empty one, goes to the image path.
        if (imagePaths.size() == 1 && imagePaths.get(0).equals("")) {
            uploadedImageKeys = null;
            commitCommentNormal(commentBean,contract);
        } else {
            commitCommentWithImage(commentBean, imagePaths,contract);
        }
    }

    /**
     * 提交评论图片
     * @param commentBean:评论实体类
     * @param imagePaths:评论图片路径列表
     */
    private void commitCommentWithImage(CommentBean commentBean, List<String> imagePaths,CommitComentContract contract) {
        String url = UrlProvider.getUploadImgUrl();
        StringBuilder urlstr = new StringBuilder();
        //将图片上传到服务器
        List<BasicRequest>list = new ArrayList<>();
        // Reset on every commit so counts and keys from an earlier submission do not leak into
        // this one.
        submitImageCount = 0;
        alreadyUploadImgCount = 0;
        uploadedImageKeys = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            // Null or empty paths are skipped and not counted.
            if (TextUtils.isEmpty(imagePaths.get(i))||imagePaths.get(i).equals("")) {
              continue;
            }
            // Every request is counted here before any is sent below, so a fast callback cannot
            // compare against a partial total.
            submitImageCount++;
            // Each image becomes a separate request whose body is the decoded bitmap; its result
            // arrives at the commitCommentImg callbacks together with commentBean and contract.
            BasicRequest request = RequestBuilder.obtain().postJson().setUrl(url)
                    .postStream(new BitmapBinary(BitmapFactory.decodeFile(imagePaths.get(i))))
                    .into(this, "commitCommentImg",commentBean, contract).buildJsonRequest(UploadImageResponse.class);
            list.add(request);
        }
        // All paths were blank, so nothing is uploaded and the comment goes out with the empty key
        // list, that is, without images.
        if (list.isEmpty()) {
            commitCommentNormal(commentBean, contract);
            return;
        }
        for (BasicRequest basicRequest:list){
            basicRequest.send();
        }
    }


    @NetworkCallback(name = "commitCommentImg", type = ResponseType.SUCCESS)
    public void commitCommentImgSuccess(UploadImageResponse response,
                                        CommentBean commentBean,
                                        CommitComentContract contract) {
        if (response != null) {
            String key = response.getKey();
            // The key is added and the count bumped together under the presenter's lock.
            synchronized (this){
                uploadedImageKeys.add(key);
                alreadyUploadImgCount++;
            }
            // Example: three images submitted; the third success makes both counts 3 and the
            // comment is posted once with all three keys.
            if (submitImageCount == alreadyUploadImgCount) {
                commitCommentNormal(commentBean, contract);
            }
        } else {
            // A success callback without a response is reported as a failed submission.
            contract.commitCommentFailed();
        }
    }

    @NetworkCallback(name = "commitCommentImg", type = ResponseType.FAILED)
    public void commitCommentImgFailed(CommonResponse response,
                                       CommentBean commentBean,
                                       CommitComentContract contract) {
        contract.commitCommentFailed();
    }

    /**
     * 提交评论，有已上传的图片时一并提交
     * @param commentBean
     */
    private void commitCommentNormal(CommentBean commentBean, CommitComentContract contract) {
        String commentUrl = getFeedbackUrl();
        // uploadedImageKeys is null until the first image round. The "images" parameter is added
        // only when the list holds keys.
        if(uploadedImageKeys == null||uploadedImageKeys.size() == 0){
            RequestBuilder.obtain().postJson().setUrl(commentUrl)
                    .addParam("comment", commentBean.getComment())
                    .addParam("contactInfo", commentBean.getContactInfo())
                    .addParam("kaId", commentBean.getKaId())
                    .addParam("isp", commentBean.getIsp())
                    .addParam("landmarkId",commentBean.getLandmardId())
                    .addParam("organizeId", commentBean.getOrganizeId())
                    .addParam("shopIds", commentBean.getShopId())
                    .into(this, "commitComment", contract)
                    .buildJsonRequest(CommonResponse.class).send();
        }else{
            // Same request as the branch above plus the collected image keys.
            RequestBuilder.obtain().postJson().setUrl(commentUrl)
                    .addParam("comment", commentBean.getComment())
                    .addParam("contactInfo", commentBean.getContactInfo())
                    .addParam("images", uploadedImageKeys)
                    .addParam("kaId", commentBean.getKaId())
                    .addParam("isp", commentBean.getIsp())
                    .addParam("landmarkId",commentBean.getLandmardId())
                    .addParam("organizeId", commentBean.getOrganizeId())
                    .addParam("shopIds", commentBean.getShopId())
                    .into(this, "commitComment", contract)
                    .buildJsonRequest(CommonResponse.class).send();
        }
    }

    @NetworkCallback(name = "commitComment", type = ResponseType.SUCCESS)
    public void commitCommentSuccess(CommonResponse response,CommitComentContract contract){
        // A null response reports neither success nor failure to the contract.
        if(response!=null){
            contract.commitCommentSuccess();
        }
    }

    @NetworkCallback(name = "commitComment", type = ResponseType.FAILED)
    public void commitCommentFail(CommonResponse response,CommitComentContract contract){
        contract.commitCommentFailed();
    }


    public String getFeedbackUrl() {
        // Rebuilt from the shared URL prefix on each call.
        return UrlProvider.getUrlPrefix() + "member/submitUserComment.do";
    }

    /**
     * Implemented by the caller to learn the outcome; commitCommentFailed can come from an upload
     * failure or from the final comment post.
     */
    public interface CommitComentContract{
        void commitCommentSuccess();
        void commitCommentFailed();
    }
}
