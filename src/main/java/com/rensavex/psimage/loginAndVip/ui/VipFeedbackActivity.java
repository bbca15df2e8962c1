/*
 * Feedback screen where a logged-in user types feedback and contact details, attaches up to three
 * images and sends them. init sets up the top bar's back and send buttons and registers the media
 * picker. Picked paths are appended to imgs, and refreshImageViews redraws the three image slots.
 * Send checks login, content and contact, then uploadImagesThenSubmit shows a loading state and
 * uploads any images through ImageUploader. After that, submitFeedback posts the form to
 * api/saveContact. Every outcome that ends a submit hides the loading state. Views are looked up
 * once and kept in viewCache. The static helpers forward into private members so that the
 * anonymous callbacks can reach them.
 */
package com.rensavex.psimage.loginAndVip.ui;

import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import com.bumptech.glide.Glide;
import com.zendarel.media.picker.model.MediaPickerParameter;
import com.zendarel.media.picker.result.MediaPickerResult;
import com.zendarel.media.picker.result.contract.MediaPickerContract;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rensavex.psimage.App;
import com.rensavex.psimage.R;
import com.rensavex.psimage.ViewIds;
import com.rensavex.psimage.base.ImagePickerHost;
import com.rensavex.psimage.loginAndVip.model.User;
import com.rensavex.psimage.loginAndVip.model.VipConfigModel;
import com.rensavex.psimage.account.UserManager;
import com.rensavex.psimage.util.upload.ImageUploader;
import com.rensavex.psimage.util.upload.UploadCallback;
import com.rxjava.rxlife.ObservableLife;
import com.rxjava.rxlife.RxLife;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public final class VipFeedbackActivity extends ImagePickerHost {
   /**
    * Created lazily by findCachedView. It maps a view id to the view found for it.
    */
   private HashMap<Integer, View> viewCache;
   /**
    * Local paths of the picked images, in pick order. Index i feeds image slot i+1 and delete
    * button i+1. The click handler and the picker limit keep the list at no more than three
    * entries.
    */
   private ArrayList<String> imgs = new ArrayList<>();
   /**
    * Assigned at the end of init. feedBtnClick launches it, so init must run before the add button
    * can be handled.
    */
   private ActivityResultLauncher<MediaPickerParameter> pickerMedia;

   /**
    * These static methods only forward to this activity's private field or methods. The anonymous
    * callbacks below call through them.
    */
   public static final ArrayList<String> getImagePaths(VipFeedbackActivity activity) {
      return activity.imgs;
   }

   public static final void hideLoadingFrom(VipFeedbackActivity activity) {
      activity.hideLoading();
   }

   public static final void showTip(VipFeedbackActivity activity, View view, String msg) {
      activity.showErrorTip(view, msg);
   }

   public static final void submitFeedbackFrom(VipFeedbackActivity activity, List<String> list) {
      activity.submitFeedback(list);
   }

   public static final void refreshImageViewsAfterPick(VipFeedbackActivity activity) {
      activity.refreshImageViews();
   }

   public static final void uploadImagesThenSubmitFromActivity(VipFeedbackActivity activity) {
      activity.uploadImagesThenSubmit();
   }

   // Sends the feedback with the uploaded image urls joined by commas.
   private final void submitFeedback(List<String> list) {
      // Worked example: for [a, b, c], index 0 and index 1 each get a comma, giving "a," and then
      // "a,b,". The last entry gets none, so the result is "a,b,c". A null or empty list leaves
      // the imgs field as "".
      String imgPaths = "";
      if (list != null && !list.isEmpty()) {
         Iterator<String> iterator = list.iterator();
         int index = 0;
         while (iterator.hasNext()) {
            String path = iterator.next();
            StringBuilder builder = new StringBuilder().append(imgPaths);
            if (index < list.size() - 1) {
               path = path + ",";
            }
            imgPaths = builder.append(path).toString();
            index++;
         }
      }
      // Builds the form body: the app name from resources, the package name, the current user's
      // username, both text fields and the joined image urls.
      RxHttpFormParam param = RxHttp.postForm("api/saveContact");
      param.add("appName", this.getString(R.string.app_name));
      Application context = App.getContext();
      param.add("packageName", context.getPackageName());
      UserManager userManager = UserManager.getInstance();
      // This is reached only through the send button, after its isLoggedIn check. The returned
      // user is dereferenced without a check.
      User user = userManager.getCurUser();
      param.add("accountName", user.getUsername());
      EditText content = (EditText)this.findCachedView(ViewIds.contentEdit);
      param.add("content", content.getText().toString());
      EditText contact = (EditText)this.findCachedView(ViewIds.contactEdit);
      param.add("contact", contact.getText().toString());
      param.add("imgs", imgPaths);
      ((ObservableLife)param.asClass(VipConfigModel.class).to(RxLife.toMain(this))).subscribe(new io.reactivex.rxjava3.functions.Consumer<VipConfigModel>() {
         @Override
         public final void accept(VipConfigModel model) {
            // Only code 200 counts as success. Success shows a toast and closes the screen. Any
            // other code keeps the screen and its input so the user can send again.
            if (model.getCode() == 200) {
               VipFeedbackActivity.hideLoadingFrom(VipFeedbackActivity.this);
               Toast toast = Toast.makeText(VipFeedbackActivity.this, "提交成功", Toast.LENGTH_SHORT);
               toast.show();
               VipFeedbackActivity.this.finish();
            } else {
               VipFeedbackActivity.hideLoadingFrom(VipFeedbackActivity.this);
               VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "提交失败，请稍后再试");
            }
         }
      }, new io.reactivex.rxjava3.functions.Consumer<Throwable>() {
         @Override
         public final void accept(Throwable error) {
            // A network or parsing error takes the same path as a non-200 code: hide the loading
            // state and show the failure tip.
            VipFeedbackActivity.hideLoadingFrom(VipFeedbackActivity.this);
            VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "提交失败，请稍后再试");
         }
      });
   }

   // Shows one image slot per picked image, up to three.
   private final void refreshImageViews() {
      int size = this.imgs.size();
      RelativeLayout img1Layout;
      RelativeLayout img2Layout;
      RelativeLayout img3Layout;
      // Each branch sets all three layouts, not just the new ones, so shrinking the list hides the
      // freed slot. For example, deleting one of two images leaves size 1, and img2Layout is set
      // to GONE.
      if (size == 0) {
         img1Layout = (RelativeLayout)this.findCachedView(ViewIds.img1Layout);
         img1Layout.setVisibility(View.GONE);
         img2Layout = (RelativeLayout)this.findCachedView(ViewIds.img2Layout);
         img2Layout.setVisibility(View.GONE);
         img3Layout = (RelativeLayout)this.findCachedView(ViewIds.img3Layout);
         img3Layout.setVisibility(View.GONE);
      } else if (size == 1) {
         img1Layout = (RelativeLayout)this.findCachedView(ViewIds.img1Layout);
         img1Layout.setVisibility(View.VISIBLE);
         img2Layout = (RelativeLayout)this.findCachedView(ViewIds.img2Layout);
         img2Layout.setVisibility(View.GONE);
         img3Layout = (RelativeLayout)this.findCachedView(ViewIds.img3Layout);
         img3Layout.setVisibility(View.GONE);
         // Glide loads the local path asynchronously into the slot's ImageView.
         Glide.with(this).load(this.imgs.get(0)).into((ImageView)this.findCachedView(ViewIds.img1));
      } else if (size == 2) {
         img1Layout = (RelativeLayout)this.findCachedView(ViewIds.img1Layout);
         img1Layout.setVisibility(View.VISIBLE);
         img2Layout = (RelativeLayout)this.findCachedView(ViewIds.img2Layout);
         img2Layout.setVisibility(View.VISIBLE);
         img3Layout = (RelativeLayout)this.findCachedView(ViewIds.img3Layout);
         img3Layout.setVisibility(View.GONE);
         Glide.with(this).load(this.imgs.get(0)).into((ImageView)this.findCachedView(ViewIds.img1));
         Glide.with(this).load(this.imgs.get(1)).into((ImageView)this.findCachedView(ViewIds.img2));
      } else if (size == 3) {
         img1Layout = (RelativeLayout)this.findCachedView(ViewIds.img1Layout);
         img1Layout.setVisibility(View.VISIBLE);
         img2Layout = (RelativeLayout)this.findCachedView(ViewIds.img2Layout);
         img2Layout.setVisibility(View.VISIBLE);
         img3Layout = (RelativeLayout)this.findCachedView(ViewIds.img3Layout);
         img3Layout.setVisibility(View.VISIBLE);
         Glide.with(this).load(this.imgs.get(0)).into((ImageView)this.findCachedView(ViewIds.img1));
         Glide.with(this).load(this.imgs.get(1)).into((ImageView)this.findCachedView(ViewIds.img2));
         Glide.with(this).load(this.imgs.get(2)).into((ImageView)this.findCachedView(ViewIds.img3));
      }
   }

   private final void uploadImagesThenSubmit() {
      // The loading state is shown before any work starts. Each path that ends this submit hides
      // it again: the submit response, a submit error, or a failed upload.
      this.showLoading("请稍后...");
      if (this.imgs.size() > 0) {
         // The upload finishes asynchronously. A null list is treated as an upload failure and
         // stops before anything is posted.
         ImageUploader.getInstance().uploadImages(this.imgs, new UploadCallback<List<String>>() {
            @Override
            public final void onResult(List<String> list) {
               if (list != null) {
                  VipFeedbackActivity.submitFeedbackFrom(VipFeedbackActivity.this, list);
               } else {
                  VipFeedbackActivity.hideLoadingFrom(VipFeedbackActivity.this);
                  VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "图片上传失败");
               }
            }
         });
      } else {
         // With no images there is nothing to upload, so the form is posted at once with an empty
         // imgs field.
         this.submitFeedback(null);
      }
   }

   @Override
   protected int getLayoutResId() {
      return R.layout.login_activity_vipfeedback;
   }

   @Override
   protected boolean isSwipeBackEnabled() {
      return true;
   }

   /**
    * Finds the clicked view by comparing it with the cached add and delete views. A view that
    * matches none of them is ignored.
    */
   public final void feedBtnClick(View v) {
      if (v.equals((ImageView)this.findCachedView(ViewIds.addImageButton))) {
         // Three is the limit, matching the three image slots in the layout.
         if (this.imgs.size() == 3) {
            this.showNoticeTip((QMUITopBarLayout)this.findCachedView(ViewIds.topBar), "最多上传3张截图哦");
            return;
         }

         ActivityResultLauncher<MediaPickerParameter> launcher = this.pickerMedia;
         ArrayList<String> paths = this.imgs;
         // Limits the picker to the space left. With one image already chosen, max is 3 - 1 = 2,
         // so the total cannot pass three.
         MediaPickerParameter parameter = (new MediaPickerParameter()).max(3 - paths.size()).requestCode(1);
         launcher.launch(parameter);
      } else if (v.equals((ImageView)this.findCachedView(ViewIds.deleteImage1))) {
         // Removing an entry shifts the later paths down, which is why every slot is redrawn from
         // the list. For example, deleting the first of [a, b, c] leaves [b, c], and slot 1 now
         // shows b.
         this.imgs.remove(0);
         this.refreshImageViews();
      } else if (v.equals((ImageView)this.findCachedView(ViewIds.deleteImage2))) {
         this.imgs.remove(1);
         this.refreshImageViews();
      } else if (v.equals((ImageView)this.findCachedView(ViewIds.deleteImage3))) {
         this.imgs.remove(2);
         this.refreshImageViews();
      }

   }

   public View findCachedView(int id) {
      // The map is created on first use, so every view lookup must go through this method rather
      // than reading viewCache directly.
      if (this.viewCache == null) {
         this.viewCache = new HashMap<>();
      }
      View view = this.viewCache.get(id);
      // A null from findViewById is stored, but get cannot tell it apart from a missing key, so
      // that id is looked up again on the next call.
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }
      return view;
   }

   @Override
   protected void init() {
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).setTitle("会员开通失败反馈").setTextColor(-16777216);
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addLeftImageButton(R.mipmap.login_vip_feedback_back, R.id.top_bar_left_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            VipFeedbackActivity.this.finish();
         }
      });
      ((QMUITopBarLayout)this.findCachedView(ViewIds.topBar)).addRightImageButton(R.mipmap.login_vip_feedback_send, R.id.top_bar_right_image).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            UserManager userManager = UserManager.getInstance();
            // The checks run in order: login, then content, then contact. The first one that fails
            // shows its tip and stops the send.
            if (!userManager.isLoggedIn()) {
               VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "您还未登录哦");
            } else {
               EditText content = (EditText)VipFeedbackActivity.this.findCachedView(ViewIds.contentEdit);
               if (TextUtils.isEmpty(content.getText().toString())) {
                  VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "请输入反馈内容");
               } else {
                  EditText contact = (EditText)VipFeedbackActivity.this.findCachedView(ViewIds.contactEdit);
                  if (TextUtils.isEmpty(contact.getText().toString())) {
                     VipFeedbackActivity.showTip(VipFeedbackActivity.this, (QMUITopBarLayout)VipFeedbackActivity.this.findCachedView(ViewIds.topBar), "请输入联系方式");
                  } else {
                     VipFeedbackActivity.uploadImagesThenSubmitFromActivity(VipFeedbackActivity.this);
                  }
               }
            }

         }
      });
      // Registers the picker contract with the Activity Result API. The callback below adds the
      // returned paths to the form.
      ActivityResultLauncher<MediaPickerParameter> launcher = this.registerForActivityResult(new MediaPickerContract(), new ActivityResultCallback<MediaPickerResult>() {
         @Override
         public final void onActivityResult(MediaPickerResult result) {
            // When isPicker is false, the list and the slots are left unchanged.
            if (result.isPicker()) {
               // Appends rather than replaces, so images picked earlier stay in the list.
               VipFeedbackActivity.getImagePaths(VipFeedbackActivity.this).addAll(result.getPathData());
               VipFeedbackActivity.refreshImageViewsAfterPick(VipFeedbackActivity.this);
            }

         }
      });
      this.pickerMedia = launcher;
   }
}
