/*
 * Static helpers for a patient app. They show toasts, load image views and call a remote REST
 * server through Retrofit service interfaces. Nearly every network method follows one path: build
 * a fresh RestAdapter, get a bearer token from getAuthToken, make one blocking call, and return
 * the result, or null when there is no token or any exception. The AppPatientApplication singleton
 * holds the state they share: server host, current token and current registered user. Because the
 * calls block, the UI helpers run them on worker threads and post results to Handlers bound to the
 * caller's Looper. Downloaded doctor photos are cached through CacheManager under "reg_doc" plus
 * the id number.
 */
package com.selbetor.chatui.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.db.AppNotificationMessageDao;
import com.selbetor.chatui.model.AppNotificationMessage;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.AppType;
import com.selbetor.shared.datamodel.AppVersion;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.BloodPressure;
import com.selbetor.shared.datamodel.BloodSugar;
import com.selbetor.shared.datamodel.BloodSugarType;
import com.selbetor.shared.datamodel.Bonus;
import com.selbetor.shared.datamodel.CompanySetting;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.DoctorPhoto;
import com.selbetor.shared.datamodel.DoctorTitle;
import com.selbetor.shared.datamodel.ECGPhoto;
import com.selbetor.shared.datamodel.Order;
import com.selbetor.shared.datamodel.OrderAddress;
import com.selbetor.shared.datamodel.OrderStatus;
import com.selbetor.shared.datamodel.Patient;
import com.selbetor.shared.datamodel.PatientUploadPhoto;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.RegisteredUserPhoto;
import com.selbetor.shared.datamodel.ResultPassHelper;
import com.selbetor.shared.datamodel.ServiceItem;
import com.selbetor.shared.datamodel.ServicePackage;
import com.selbetor.shared.datamodel.UserServicePackage;
import com.selbetor.shared.datamodel.util.DataUtil;
import com.selbetor.shared.datamodel.util.GsonHelper;
import com.selbetor.shared.datamodel.util.MD5Util;
import com.selbetor.ws.client.bonus.SelbeTorBonus;
import com.selbetor.ws.client.company.SelbeTorCompanySet;
import com.selbetor.ws.client.doctor.DoctorList;
import com.selbetor.ws.client.doctor.SelbeTorDoctor;
import com.selbetor.ws.client.doctorphoto.SelbeTorDoctorPhoto;
import com.selbetor.ws.client.order.SelbeTorOrder;
import com.selbetor.ws.client.patient.SelbeTorPatient;
import com.selbetor.ws.client.patientuploadphoto.PatientUploadPhotoList;
import com.selbetor.ws.client.patientuploadphoto.SelbeTorECGPhoto;
import com.selbetor.ws.client.patientuploadphoto.SelbeTorPatientUploadPhoto;
import com.selbetor.ws.client.recharge.SelbeTorRecharge;
import com.selbetor.ws.client.registereduser.SelbeTorRegisteredUser;
import com.selbetor.ws.client.registereduserphoto.SelbetorRegisterUserPhoto;
import com.selbetor.ws.client.sms.SelbeTorSms;
import com.selbetor.ws.client.token.SelbeTorToken;
import com.selbetor.ws.client.token.SelbetorTokenFree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Silences deprecation warnings for the whole class, such as those from Resources.getDrawable(int)
 * in the photo fallbacks below.
 */
@SuppressWarnings("deprecation")
public class UIHelper {

    /**
     * Counts the current user's notification messages whose status is UNREAD. The DAO already
     * returns its unread-except-diagnosis list, and the loop filters it again by status. Example:
     * a list of five messages with three marked UNREAD returns 3. An empty list returns 0.
     */
    public static int unReadMsg(Context context) {
        // The DAO is scoped to the user name stored in the application, so counts follow whichever
        // user is currently set there.
        AppNotificationMessageDao dao = new AppNotificationMessageDao(context, AppPatientApplication.getInstance().getUserName());
        List<AppNotificationMessage> msgUnReadList = new ArrayList<>();
        List<AppNotificationMessage> list = dao.getUnreadExceptDiagnosisMessagesList();
        for (AppNotificationMessage Msg : list) {
            if (Msg.getStatus() == AppNotificationMessage.NotificationMesageStatus.UNREAD) {
                msgUnReadList.add(Msg);
            }
        }
        return msgUnReadList.size();
    }

    /**
     * Fetches a registered user by id number and, as a side effect, makes whatever the call
     * returns the application's current user. Returns null without a network call when no token is
     * available, and null when the request throws.
     */
    public static RegisteredUser getRegisteredUser(String idNo) {
        RestAdapter restAdapter = getRestAdapter();

        SelbeTorRegisteredUser service = restAdapter
                .create(SelbeTorRegisteredUser.class);
        // getAuthToken may itself make a refresh request, so this and every method that calls it
        // must run off the main thread.
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            // The server expects the access token in the form "Bearer " plus the token string.
            // Every authenticated call in this class builds that header the same way.
            RegisteredUser ret = service.getRegisteredUser("Bearer "
                            + token.getAccess_token(),
                    idNo);
            // A successful call, even one returning null, replaces the stored user.
            AppPatientApplication.getInstance().setRegisteredUser(ret);

            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 显示Toast提示
     *
     * @param context
     * @param msg
     * @param type    0-表示成功提示；1-表示失败提示;2-表示网络无法连接
     */
    @SuppressLint("InflateParams") public static void showToast(Context context, String msg, int type){
        Toast toast = new Toast(context);
        // The view is inflated without a parent, so the custom toast layout is used as the toast's
        // entire view.
        View view = LayoutInflater.from(context).inflate(R.layout.my_toast,null) ;
        ImageView icon = (ImageView) view.findViewById(R.id.my_toast_icon);
        TextView msgView = (TextView) view.findViewById(R.id.my_toast_msg);

        msgView.setText(msg);
        // Type 0 gives the success icon, 1 the failure icon and 2 the no-network icon. Any other
        // type leaves the icon as the layout defines it.
        if (type == 0) {
            icon.setImageResource(R.drawable.toast_icon_ok);
        }else if(type==1){
            icon.setImageResource(R.drawable.toast_icon_fail);
        }else if (type==2) {
            icon.setImageResource(R.drawable.toast_net_work_show);
        }
        toast.setView(view);
        // Centres the toast on screen with no offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    // 加载头像图片
    public static void showLoadImage(final ImageView iv_portrait,
                                     final String face_url, String msg) {
        // An empty URL, or one ending in "portrait.gif", shows the launcher icon from the
        // view-pager-indicator library's resources and makes no request.
        if (StringUtil.isEmpty(face_url) || face_url.endsWith("portrait.gif")) {
            Bitmap bmp = BitmapFactory.decodeResource(iv_portrait.getResources(),
                    com.viewpagerindicator.R.drawable.ic_launcher);
            iv_portrait.setImageBitmap(bmp);
        }else {
            // Downloaded images are cached in the app's private files directory under the name
            // FileUtil derives from the URL. A later call for the same URL finds the file and
            // skips the download.
            final String filename = FileUtil.getFileName(face_url);
            final String filepath = iv_portrait.getContext().getFilesDir()+ File.separator+ filename;
            File file =new File(filepath);
            // Cache hit: the bitmap is read on the calling thread and no background work starts.
            if(file.exists()){
                Bitmap bmp =ImageUtils.getBitmap(iv_portrait.getContext(), filename);
                iv_portrait.setImageBitmap(bmp);
            }else {
                // The failure message defaults to the msg_load_image_fail string. A non-empty msg
                // argument replaces it.
                String _msg = iv_portrait.getContext().getString(R.string.msg_load_image_fail);
                if(!StringUtil.isEmpty(msg)){
                    _msg = msg;
                }
                final String ErrMsg = _msg;
                // A Handler made with the no-arg constructor binds to the calling thread's Looper,
                // so this method must be called from a thread that has one, normally the UI
                // thread. Both the view update and the file save then run there.
                final Handler handler = new Handler() {
                    public void handleMessage(Message msg) {
                        // Only a non-null bitmap with what 1 counts as success. It is shown and
                        // written to the cache file checked above. A download that returns null,
                        // or one that fails (what -1), shows the failure toast instead.
                        if (msg.what == 1 && msg.obj != null) {
                            iv_portrait.setImageBitmap((Bitmap) msg.obj);
                            try {
                                ImageUtils.saveImage(iv_portrait.getContext(), filename, (Bitmap) msg.obj);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            UIHelper.ToastMessage(iv_portrait.getContext(), ErrMsg);
                        }
                    }
                };

                // The download runs on a plain new thread per call. Nothing cancels it if the view
                // goes away first.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        Bitmap bmp = null;
                        try {
                            bmp = GetBitmapUtil.getBitmapByUrl(face_url);
                            msg.what = 1;
                            msg.obj = bmp;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On failure the exception travels as msg.obj, but the handler only
                            // checks what and obj for null before toasting.
                            msg.what = -1;
                            msg.obj = e;
                        }
                        handler.sendMessage(msg);
                    }
                }.start();
            }
        }
    }

    /**
     * 弹出Toast消息
     *
     */
    public static void ToastMessage(Context cont, String msg) {
        // Shows a plain short toast. The custom-layout variant with an icon is showToast.
        Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows a doctor's photo as a circle, refreshing it from the server. A null doctor or null id
     * number returns at once and leaves the view untouched.
     */
    public static void getCircleDoctorPhoto(final Context context, final ImageView photo, final Doctor doctor) {
        if (doctor == null || doctor.getIdCardNo() == null) return;
        // The cached photo is read on the calling thread. Its version is sent with the request,
        // and it is the fallback if the request yields nothing.
        final DoctorPhoto doctorPhoto = (DoctorPhoto) CacheManager.readObject(context, "reg_doc" + doctor.getIdCardNo());
        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // What 10 means a fresh photo arrived. It is cropped to a circle sized to the
                // view's current width, and the cache entry is replaced with it.
                if (msg.what == 10) {
                    DoctorPhoto dp = (DoctorPhoto) msg.obj;
                    Bitmap bt = BitmapFactory
                            .decodeByteArray(dp.getPhoto(), 0,
                                    dp.getPhoto().length);

                    photo.setImageBitmap(ImageUtils.createCircleImage(bt, photo.getWidth(), true));
                    // The old entry is deleted before the new one is saved, so the cache holds the
                    // photo just fetched, and its version goes with the next request.
                    CacheManager.deleteCache(context, "reg_doc" + doctor.getIdCardNo());
                    boolean cache = CacheManager.saveObject(context, dp, "reg_doc" + doctor.getIdCardNo());
                    System.out.println("头像缓存result：" + cache);
                } else {
                    // Any other result falls back to the cached photo. That photo gets rounded
                    // corners of radius 20 instead of a circle crop. With no cached photo, the
                    // view is left as it was.
                    if (doctorPhoto != null && doctorPhoto.getPhoto() != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(
                                doctorPhoto.getPhoto(), 0,
                                doctorPhoto.getPhoto().length);
                        photo.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bm, 20.0F));
                        System.out.println("使用缓存的头像");
                    }
                }
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                DoctorPhoto dp;
                // Sends the cached version when one exists, or null when nothing is cached.
                if (doctorPhoto != null) {
                    dp = getDoctorPhotoVersion(doctor.getIdCardNo(), doctorPhoto.getVersion());
                } else {
                    dp = getDoctorPhotoVersion(doctor.getIdCardNo(), null);
                }
                // A null result or a photo without bytes becomes what 11, which the handler treats
                // as "use the cache". getDoctorPhotoVersion catches its own exceptions, so this
                // thread needs no try block.
                if (dp == null || dp.getPhoto() == null) {
                    msg.what = 11;
                } else {
                    msg.what = 10;
                    msg.obj = dp;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * 展示医生头像
     */
    public static void showByteImage(final Context context, final ImageView imgView, final String idCardNo) {
        final DoctorPhoto p = (DoctorPhoto) CacheManager.readObject(context, "reg_doc"+idCardNo);
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // When the view's tag no longer equals idCardNo, for example after it was rebound
                // to another doctor while the request ran, the result is dropped. A null tag also
                // drops it.
                if (imgView.getTag() != null && imgView.getTag().equals(idCardNo)) {
                    // The handler ignores msg.what. A null obj, from either a failed request or an
                    // exception, takes the fallback path.
                    DoctorPhoto dp = (DoctorPhoto) msg.obj;
                    if (dp != null && dp.getPhoto() != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(
                                dp.getPhoto(), 0,
                                dp.getPhoto().length);
                        imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bm, 20.0F));
                        // Replaces the cached entry with the freshly fetched photo so the next
                        // call sends its version.
                        CacheManager.deleteCache(context, "reg_doc"+idCardNo);
                        boolean cache = CacheManager.saveObject(context, dp, "reg_doc"+idCardNo);
                        System.out.println("头像缓存结果："+cache);
                    } else {
                        if (p != null && p.getPhoto() != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(p.getPhoto(), 0,
                                    p.getPhoto().length);
                            imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bm, 20.0F));
                        } else  {
                            // No fresh and no cached photo: the bundled default drawable is
                            // converted to a bitmap and given the same corner radius.
                            imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.doctor_photo)), 20.0F));
                        }
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    DoctorPhoto photo;
                    if (p != null) {
                        photo = getDoctorPhotoVersion(idCardNo, p.getVersion());
                    } else {
                        photo = getDoctorPhotoVersion(idCardNo, null);
                    }
                    msg.obj = null;
                    msg.obj = photo;
                    msg.what = 1;
                } catch (Exception e) {
                    msg.obj = null;
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Works like showByteImage but takes the id number from a Doctor. The doctor must be non-null,
     * and the view must carry a non-null tag, because getTag() is dereferenced directly when the
     * result arrives.
     */
    public static void showByteImageFirstDoctor(final Context context, final ImageView imgView, final Doctor doctor) {

        final DoctorPhoto doctorPhoto = (DoctorPhoto) CacheManager.readObject(context, "reg_doc" + doctor.getIdCardNo());

        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                // A result is applied only while the view's tag still equals this doctor's id
                // number.
                if (imgView.getTag().equals(doctor.getIdCardNo())) {
                    DoctorPhoto p = (DoctorPhoto) msg.obj;
                    if (p != null && p.getPhoto() != null) {
                        Bitmap bm = BitmapFactory.decodeByteArray(
                                p.getPhoto(), 0,
                                p.getPhoto().length);
                        imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bm, 20.0F));
                        // A fresh photo replaces the cached entry under "reg_doc" plus the id
                        // number.
                        CacheManager.deleteCache(context, "reg_doc" + doctor.getIdCardNo());
                        boolean cache = CacheManager.saveObject(context, p, "reg_doc" + doctor.getIdCardNo());
                        System.out.println("头像缓存结果：" + cache);
                    } else {
                        // Without a fresh photo, the cached one is shown. Without either, the
                        // bundled doctor_photo drawable is shown.
                        if (doctorPhoto != null && doctorPhoto.getPhoto() != null) {
                            Bitmap bm = BitmapFactory.decodeByteArray(doctorPhoto.getPhoto(), 0,
                                    doctorPhoto.getPhoto().length);
                            imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bm, 20.0F));
                            System.out.println("使用缓存的头像");
                        } else {
                            imgView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.doctor_photo)), 20.0F));
                        }
                    }
                }
            }
        };

        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    DoctorPhoto photo;
                    // Sends the cached version when present, otherwise null.
                    if (doctorPhoto != null) {
                        photo = getDoctorPhotoVersion(doctor.getIdCardNo(), doctorPhoto.getVersion());
                    } else {
                        photo = getDoctorPhotoVersion(doctor.getIdCardNo(), null);
                    }
                    msg.obj = null;
                    msg.obj = photo;
                    msg.what = 1;
                } catch (Exception e) {
                    msg.obj = null;
                    msg.what = -1;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Blocking fetch of a doctor's photo by id number and optional version. It uses the 30-second
     * adapter with GsonHelper.customGson. It returns null when no token exists or the request
     * fails, and every caller treats null as "keep the cached or default image".
     */
    public static DoctorPhoto getDoctorPhotoVersion(String idcardno, Long versionId) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctorPhoto service = restAdapter.create(SelbeTorDoctorPhoto.class);

            DoctorPhoto photo = service.getPhoto("Bearer "
                            + token.getAccess_token(),
                    idcardno, versionId);
            if (photo != null) {
                // Logs only on a non-null result. The returned photo may still lack bytes, which
                // callers check separately.
                Log.i("DoctorPhoto", "医生头像："+idcardno);
            }
            return photo;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 提交订单
     */
    public static void createOrder(Patient pati, final Doctor doctor, final Handler smsHandler, final Bonus bonus) {
        // The last known location, possibly null, fills the order address.
        BDLocation loc = AppPatientApplication.getInstance().getLocation();

        final RegisteredUser user = AppPatientApplication.getInstance().getRegisteredUser();
        final Order order = new Order();
        order.setDoctorId(doctor.getIdCardNo());
        order.setDoctorName(doctor.getName());
        if (pati != null) {
            order.setPatientId(pati.getIdCardNo());
            order.setUserName(pati.getName());
        }
        // The consultation fee comes from a stored preference string. A value that Double.valueOf
        // cannot parse throws on the caller's thread before any request is sent.
        double rate = Double.valueOf(HXPreferenceUtils.getInstance().getAskDoctorFee());
        order.setPrice(rate);
        order.setRegisteredUserId(user.getIdCardNo());
        // The status is sent as the ordinal of OrderStatus.placed, so reordering that enum changes
        // the value the server receives.
        order.setStatus(OrderStatus.placed.ordinal());
        // Uses an empty address when there is no location fix or the fix has no address string.
        if (loc != null && loc.getAddrStr() != null) {
            order.setAddress(loc.getAddrStr());
        } else {
            order.setAddress("");
        }

        order.setDoctorEasename(doctor.getEasemobUserName());
        order.setPatientEasename(user.getEasemobUserName());
        order.setCellPhone(user.getCellPhone());
        // A bonus id is attached only when a bonus was chosen. Otherwise the field stays at
        // Order's default.
        if (bonus != null) {
            order.setBonusId(bonus.getId());
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                RestAdapter restAdapter = getRestAdapter();
                AuthToken token = getAuthToken("RegisteredUser");
                if (token != null) {
                    try {
                        System.out.println("提交前医生id："+order.getDoctorId());
                        SelbeTorOrder service = restAdapter.create(SelbeTorOrder.class);
                        Order ret = service.createOrder("Bearer " + token.getAccess_token(), order);
                        // A null response is reported as failure (23), just like an exception.
                        if (ret != null) {
                            Message msg = smsHandler.obtainMessage(22);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order", ret);
                            msg.setData(bundle);
                            smsHandler.sendMessage(msg);
                        } else {
                            Message msg = smsHandler.obtainMessage(23);
                            smsHandler.sendMessage(msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = smsHandler.obtainMessage(23);
                        smsHandler.sendMessage(msg);
                    }
                } else {
                    Message msg = smsHandler.obtainMessage(23);
                    smsHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * 更新订单状态
     */
    public static Order updateOrder(Order order) {
        RestAdapter restAdapter = getRestAdapter();
        Order order1 = null;
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorOrder service = restAdapter.create(SelbeTorOrder.class);
            order1 = service.updateOrder("Bearer "
                            + token.getAccess_token(),
                    order);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order1;
    }

    /**
     * 修改用户信息
     * @param user
     */
    public static void updateUser(Context context, final RegisteredUser user) {
        final LoadingDialog dialog = new LoadingDialog(context);
        dialog.setLoadText("正在更新，请稍候...");
        dialog.show();

        @SuppressLint("HandlerLeak") final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Success stores the returned user in the application. updateRegisterUser has
                    // already stored it once.
                    case 1: // 成功
                        dialog.setLoadText("更新成功！");
                        RegisteredUser user = (RegisteredUser) msg.obj;
                        AppPatientApplication.getInstance().setRegisteredUser(user);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    case 2:  // 失败
                        dialog.setLoadText("更新失败！");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                // updateRegisterUser returns null both when there is no token and when the request
                // fails, and either case becomes message 2.
                RegisteredUser u = updateRegisterUser(user);
                if (u != null) {
                    Message msg = handler.obtainMessage(1);
                    msg.obj = u;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Blocking update of the registered user. The two trailing arguments of the service call are
     * sent as null. On a non-null result, the returned user becomes the application's user. When
     * the submitted user had an id number, the application's user name is also set to the returned
     * user's id number, which moves the notification DAO in unReadMsg to that name.
     */
    public static RegisteredUser updateRegisterUser(final RegisteredUser user) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRegisteredUser selbetor = restAdapter.create(SelbeTorRegisteredUser.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            // 发起服务调用，更新用户信息
            RegisteredUser ru = selbetor.updateRegisteredUser("Bearer " + token.getAccess_token(), user, null, null);
            if (ru != null) {
                AppPatientApplication.getInstance().setRegisteredUser(ru);
                if (user.getIdCardNo() != null) {
                    AppPatientApplication.getInstance().setUserName(ru.getIdCardNo());
                }
            }
            return ru;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取RegisteredUser头像
     */
    public static RegisteredUserPhoto getRegisterPhoto(String idCardNo, Long version) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");

        if (token == null) {
            return null;
        }
        try {
            SelbetorRegisterUserPhoto service = restAdapter.create(SelbetorRegisterUserPhoto.class);
            RegisteredUserPhoto photo = service.getPhoto("Bearer " + token.getAccess_token(), idCardNo, version);
            return photo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Asks the token-free service for a newer version of the patient app, sending this package's
     * versionCode. Returns null when the package info cannot be read, and null when the request
     * throws. That exception is swallowed without logging.
     */
    public static AppVersion checkVersionInfo(Context context) {
        AppVersion version = null;
        PackageManager pm = context.getPackageManager();// 得到PackageManager对象
        PackageInfo info = null;
        try {
            // Flag 0 asks for basic package info only, which is enough to read versionCode.
            info = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            try {
                RestAdapter restAdapter = getRestAdapter();
                SelbetorTokenFree service = restAdapter.create(SelbetorTokenFree.class);
                version = service.getNewVersion(AppType.patientApp, info.versionCode);
                return version;
            } catch (Exception e) {
            }
        }
        return version;
    }

    /**
     * Creates a registered-user photo on the server and returns the stored copy. The update
     * counterpart is uploadUserPhoto. Both return null on no token or failure.
     */
    public static RegisteredUserPhoto creatUserPhoto(RegisteredUserPhoto oreiPhoto) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");

        if (null == token) {
            return null;
        }
        try {
            SelbetorRegisterUserPhoto service = restAdapter.create(SelbetorRegisterUserPhoto.class);
            RegisteredUserPhoto photo = service.createRegisteredUserPhoto("Bearer " + token.getAccess_token(), oreiPhoto);
            return photo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Updates an existing registered-user photo. It uses the 30-second byte adapter because the
     * request body carries image data.
     */
    public static RegisteredUserPhoto uploadUserPhoto(RegisteredUserPhoto oreiPhoto) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");

        if (null == token) {
            return null;
        }
        try {
            SelbetorRegisterUserPhoto service = restAdapter.create(SelbetorRegisterUserPhoto.class);
            RegisteredUserPhoto photo = service.updateRegisteredUserPhoto("Bearer " + token.getAccess_token(), oreiPhoto);
            return photo;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据医生id列表返回查看医生完整信息
     */
    public static DoctorList findDocByIds(List<String> ids) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);
            DoctorList list = service.findDoctorsById("Bearer "
                            + token.getAccess_token(),
                    ids);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取所有医生
     */
    public static DoctorList getDoctors() {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);

            DoctorList list = service.getAllDoctor("Bearer "
                            + token.getAccess_token()
            );
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据城市获取医生
     */
    public static DoctorList getCityDoctors(String param, int page) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);

            DoctorList list = service.findDoctorByAddress("Bearer "
                            + token.getAccess_token(),
                    param, page, 10);
            System.out.println("按城市查询第"+page+"页");
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据医生职称查询医生
     */
    public static DoctorList getTitleDoctors(int titlePage, DoctorTitle title) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);
            DoctorList list = service.findDoctorbyTitle("Bearer "
                            + token.getAccess_token(), titlePage, 10,
                    title);
            System.out.println("按职称查询第"+titlePage+"页");
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 根据评价数量降序获取医生数据
     */
    public static DoctorList getBannerDoctors(int bannerPage) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);

            DoctorList list = service.findDoctorOrderbySatisfiedCount("Bearer "
                    + token.getAccess_token(), bannerPage, 10);
            System.out.println("按锦旗查询第"+bannerPage+"页");
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取推荐列表
     */
    public static DoctorList getRecommenDoctors(int bannerPage) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor service = restAdapter.create(SelbeTorDoctor.class);
            DoctorList list = service.getRecommandDoctors("Bearer "
                            + token.getAccess_token(), bannerPage,
                    8);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Asks the server whether a doctor is online. The answer is whatever ResultPassHelper carries,
     * and the method returns null on no token or failure.
     */
    public static ResultPassHelper isDoctorOnline(String doctorId) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor selbetor = restAdapter.create(SelbeTorDoctor.class);
            ResultPassHelper rph = selbetor.isDoctorOnline("Bearer "
                    + token.getAccess_token(), doctorId);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 根据身份证号获取医生完整信息
     */
    public static Doctor getDoctor(String doctorId) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor selbetor = restAdapter.create(SelbeTorDoctor.class);
            Doctor doctor = selbetor.getDoctor("Bearer "
                            + token.getAccess_token(),

                    doctorId);
            return doctor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 根据环信ID获取医生完整信息
     */
    public static Doctor getDoctorByEaseName(String easeUserName) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorDoctor selbetor = restAdapter.create(SelbeTorDoctor.class);
            Doctor doctor = selbetor.getByEasemobUsername("Bearer " + token.getAccess_token(), easeUserName);
            return doctor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Sends the patient record and returns the server's updated copy. Returns null on no token or
     * failure.
     */
    public static Patient updatePatient(Patient patient) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorPatient wp = restAdapter.create(SelbeTorPatient.class);
            return wp.updatePatient("Bearer " + token.getAccess_token(), patient);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests a password-change SMS code without a token. The second argument is sent as an empty
     * string.
     */
    public static ResultPassHelper getVerifyCode(String phone) {
        RestAdapter restAdapter = getRestAdapter();
        try {
            SelbeTorSms sms = restAdapter.create(SelbeTorSms.class);
            ResultPassHelper rph = sms.patientAppChangePasswordVerify(phone, "", AppType.patientApp.getText());
            return rph;
        } catch (Exception e) {
            // A connection failure whose message contains "failed to connect to" returns a
            // ResultPassHelper with value "timeout". Any other failure returns null, so callers
            // can tell an unreachable server apart from other errors.
            if (null != e && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains("failed to connect to")) {
                ResultPassHelper rph = new ResultPassHelper();
                rph.setValue("timeout");
                return rph;
            }
        }
        return null;
    }

    /**
     * Verifies an SMS code without a token. The service receives value first and code second, the
     * reverse of this method's parameter order.
     */
    public static ResultPassHelper VerifyCode(String code, String value) {
        RestAdapter restAdapter = getRestAdapter();
        try {
            SelbeTorSms sms = restAdapter.create(SelbeTorSms.class);
            ResultPassHelper rph = sms.verifyCode(value, code);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 上传android登录信息
     */
    public static void logClientInfo(String idCardNo) {

        try {
            RestAdapter restAdapter = getRestAdapter();
            PackageInfo packageInfo = AppPatientApplication.getInstance().getAppInfo();

            String verisonName = null;
            // versionName stays null when the application has no package info, and it is sent as
            // null.
            if (packageInfo != null)
                verisonName = packageInfo.versionName;
            String deviceInfo = AppPatientApplication.getInstance().getDeviceInfo();
            SelbetorTokenFree clientLoginfo = restAdapter.create(SelbetorTokenFree.class);

            ResultPassHelper rph = clientLoginfo.uploadInfo(AppType.patientApp.name(), idCardNo, verisonName, deviceInfo);
            System.out.println("上传信息后，返回的值：" + rph.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a registration SMS code without a token. A connection failure maps to the same
     * "timeout" result as getVerifyCode, and other failures return null.
     */
    public static ResultPassHelper getRegisterVerifyCode(String phone) {
        RestAdapter restAdapter = getRestAdapter();
        try {
            SelbeTorSms sms = restAdapter.create(SelbeTorSms.class);
            ResultPassHelper rph = sms.patientAppRegisterVerify(phone, AppType.patientApp.getText());
            return rph;
        } catch (Exception e) {
            if (null != e && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains("failed to connect to")) {
                ResultPassHelper rph = new ResultPassHelper();
                rph.setValue("timeout");
                return rph;
            }
        }
        return null;
    }

    /**
     * 绑定慢病患者
     */
    public static RegisteredUser bindPatient(String idCardNo, String pid, String serial) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            RegisteredUser user = service.bindPatient("Bearer "
                            + token.getAccess_token(),
                    idCardNo, serial, pid);
            AppPatientApplication.getInstance().setRegisteredUser(user);
            return user;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Token-free password change. The new password is MD5-hashed through MD5Util before sending,
     * so the server never receives the plain text.
     */
    public static ResultPassHelper changePassword(String phone, String smsid, String psd, String operator) {
        RestAdapter restAdapter = getRestAdapter();
        SelbetorTokenFree service = restAdapter.create(SelbetorTokenFree.class);
        try {
            ResultPassHelper rph = service.regUserChangePassword(phone, smsid, MD5Util.md5(psd), operator);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Checks whether a user name exists, without a bearer token.
     */
    public static ResultPassHelper checkUserExist(String userName) {
        RestAdapter restAdapter = getRestAdapter();
        try {
            SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);

            ResultPassHelper rph = service.checkUserExist(userName);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks whether an id number exists through the token-free service, for use before a token
     * exists.
     */
    public static ResultPassHelper checkIDExistNoToken(String idCardNo) {
        RestAdapter restAdapter = getRestAdapter();
        try {
            SelbetorTokenFree service = restAdapter.create(SelbetorTokenFree.class);

            ResultPassHelper rph = service.checkIDCardExists(idCardNo);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Token-authenticated variant of the id-number existence check. Returns null when no token is
     * available.
     */
    public static ResultPassHelper checkIdCardNoExist(String idCardNo) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);
            ResultPassHelper rph = service.checkIDCardExist("Bearer " + token.getAccess_token(), idCardNo);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 检查手机号是否存在
     *
     */
    public static ResultPassHelper checkPhoneExist(String phone) {
        RestAdapter restAdapter = getRestAdapter();

        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);

            ResultPassHelper rph = service.checkIfPhoneExists("Bearer " + token.getAccess_token(), phone);
            return rph;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null when no token is available. The patient-phone check itself is called without an
     * authorization header, with its second argument false.
     */
    public static ResultPassHelper checkPatientPhoneExist(String phoneStr) {
        RestAdapter restAdapter = getRestAdapter();

        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }


        try {
            SelbeTorPatient service = restAdapter.create(SelbeTorPatient.class);

            ResultPassHelper rph = service.checkPhoneExists(phoneStr, false);
            return rph;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Changes the password given the old one. Both old and new passwords are MD5-hashed before
     * sending. Returns null on no token or failure.
     */
    public static ResultPassHelper modifyPassword(String idCard, String orgi, String newPwd) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);
        AuthToken token = UIHelper.getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper rph = service.changeOldPassword("Bearer " + token.getAccess_token(), idCard, MD5Util.md5(orgi), MD5Util.md5(newPwd));
                return rph;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 收藏医生
     */
    public static ResultPassHelper sendPreferAskToDoctor(String userIdCard, String docIdCard) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper sps = service.sendPreferAskToDoctor("Bearer " + token.getAccess_token(), userIdCard, docIdCard);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * 取消收藏
     */
    public static ResultPassHelper cancelPreferDoctor(String userIdCard, String docIdCard) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRegisteredUser service = restAdapter.create(SelbeTorRegisteredUser.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper sps = service.cancelPreferDoctor("Bearer " + token.getAccess_token(), userIdCard, docIdCard);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 上传化验单和处方照片
     */
    public static ResultPassHelper uploadPatientInfo(PatientUploadPhoto pup) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                SelbeTorPatientUploadPhoto service = restAdapter.create(SelbeTorPatientUploadPhoto.class);
                ResultPassHelper sps = service.createPhoto("Bearer " + token.getAccess_token(), pup);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 上传心电照片
     */
    public static ResultPassHelper uploadPatientECGInfo(ECGPhoto pup) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                SelbeTorECGPhoto service = restAdapter.create(SelbeTorECGPhoto.class);
                ResultPassHelper obj = service.createECGPhoto("Bearer " + token.getAccess_token(), pup);
                return obj;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据id查询照片列表(普通照片)
     */
    public static List<PatientUploadPhoto> getListById(Long id) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                SelbeTorPatientUploadPhoto service = restAdapter.create(SelbeTorPatientUploadPhoto.class);
                PatientUploadPhotoList list = service.queryListPUP("Bearer " + token.getAccess_token(), id, null, null);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 根据ID查询普通照片详情
     */
    public static Map<String, Object> getNomalPhotoById(Long id) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        Map<String, Object> map = new HashMap<>();
        AuthToken token = getAuthToken("RegisteredUser");

        if (null == token) {
            map.put("msg", "认证已过期，请重新登陆");
            map.put("code", 401);
        } else {
            try {
                SelbeTorPatientUploadPhoto service = restAdapter.create(SelbeTorPatientUploadPhoto.class);
                PatientUploadPhoto ep = service.getById("Bearer " + token.getAccess_token(), id);
                if (null == ep) {
                    map.put("msg", "没有获取到图片数据");
                    map.put("code", 400);
                } else {
                    if (ep.getPhoto() == null) {
                        map.put("msg", "没有获取到图片数据");
                        map.put("code", 400);
                    } else {
                        map.put("msg", "没有获取到图片数据");
                        map.put("code", 200);
                        map.put("result", ep);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                map.put("msg", "由于网络等原因，没有获取到图片数据");
                map.put("code", 400);

            }
        }
        return map;
    }

    /**
     * 根据id查询照片列表(心电照片)
     */
    public static List<ECGPhoto> getECGPhotoListById(Long id) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                SelbeTorECGPhoto service = restAdapter.create(SelbeTorECGPhoto.class);
                List<ECGPhoto> list = service.queryList("Bearer " + token.getAccess_token(), id, null, null);
                return list;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same status-map scheme as getNomalPhotoById, but for ECG photos: 401 for no token, 400 for
     * missing data or failure, 200 with the photo under "result".
     */
    public static Map<String, Object> getECGPhotoById(Long id) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        Map<String, Object> map = new HashMap<>();
        AuthToken token = getAuthToken("RegisteredUser");

        if (null == token) {
            map.put("msg", "认证已过期，请重新登陆");
            map.put("code", 401);
        } else {
            try {
                SelbeTorECGPhoto service = restAdapter.create(SelbeTorECGPhoto.class);
                ECGPhoto ep = service.getById("Bearer " + token.getAccess_token(), id);
                if (null == ep) {
                    map.put("msg", "没有获取到图片数据");
                    map.put("code", 400);
                } else {
                    if (ep.getPhoto() == null) {
                        map.put("msg", "没有获取到图片数据");
                        map.put("code", 400);
                    } else {
                        map.put("msg", "没有获取到图片数据");
                        map.put("code", 200);
                        map.put("result", ep);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                map.put("msg", "由于网络等原因，没有获取到图片数据");
                map.put("code", 400);

            }
        }
        return map;
    }

    /**
     * 删除化验单和处方照片
     */
    public static ResultPassHelper deletePatientUploadInfo(PatientUploadPhoto pup) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorPatientUploadPhoto service = restAdapter.create(SelbeTorPatientUploadPhoto.class);
            ResultPassHelper sps = service.deletePhoto("Bearer " + token.getAccess_token(), pup.getId(), pup.getPatientId());
            return sps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除心电图片
     */
    public static ResultPassHelper deletePatientECGIMG(ECGPhoto pup) {
        RestAdapter restAdapter = getLongByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (null == token) {
            return null;
        }
        try {
            SelbeTorECGPhoto service = restAdapter.create(SelbeTorECGPhoto.class);
            ResultPassHelper sps = service.deletePhoto("Bearer " + token.getAccess_token(), pup.getId(), pup.getPatientId(), null);
            return sps;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Queries a user's available bonuses of the given type. Returns null on no token or failure.
     */
    public static List<Bonus> getValidBonus(String idCardNo, String type) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            List<Bonus> list = service.queryAvailableBonus("Bearer " + token.getAccess_token(), idCardNo, type);
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries a user's bonuses with fixed filter arguments: true and false for the two boolean
     * positions, null everywhere else.
     */
    public static List<Bonus> getInvalidBonus(String idCardNo) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            List<Bonus> list = service.queryBonus("Bearer " + token.getAccess_token(), idCardNo, null, null, null, true, false, null, null);
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 充值，首先从后台获取订单號
     */
    public static ResultPassHelper rechargeGetTN(String idCard, int amount) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRecharge service = restAdapter.create(SelbeTorRecharge.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper sps = service.getUnionTransactionNo_new1("Bearer " + token.getAccess_token(), idCard, amount);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Asks the server for a prepay result for a recharge of the given amount. The trailing
     * argument is fixed at 0.
     */
    public static ResultPassHelper rechargeWXPay(String idCard, int amount) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRecharge service = restAdapter.create(SelbeTorRecharge.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper sps = service.getWepayPrepayId("Bearer " + token.getAccess_token(), idCard, amount, 0);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Asks the server for a payment order for a recharge of the given amount. The trailing
     * argument is fixed at 0, as in rechargeWXPay.
     */
    public static ResultPassHelper rechargeAliPay(String idCard, int amount) {
        RestAdapter restAdapter = getRestAdapter();
        SelbeTorRecharge service = restAdapter.create(SelbeTorRecharge.class);
        AuthToken token = getAuthToken("RegisteredUser");
        if (token != null) {
            try {
                ResultPassHelper sps = service.getAlipayOrder("Bearer " + token.getAccess_token(), idCard, amount, 0);
                return sps;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Fetches a patient by id number. Returns null on no token or failure.
     */
    public static Patient getPatientByIDNo(String idcard) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorPatient wp = restAdapter.create(SelbeTorPatient.class);
            Patient patient = wp.getPatient("Bearer " + token.getAccess_token(), idcard);
            return patient;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queries blood-sugar readings for one patient and type. Both time ranges are passed through
     * unchanged, and the two trailing arguments are null.
     */
    public static List<BloodSugar> getSugarList(long starTime, long endTime, String idCardNo, BloodSugarType sugarType, long testStart, long testEnd) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorPatient patientService = restAdapter.create(SelbeTorPatient.class);
            List<BloodSugar> sugar = patientService.queryBloodSugar("Bearer " + token.getAccess_token(), starTime, endTime, idCardNo,
                    sugarType, testStart, testEnd, null, null);
            return sugar;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Queries blood-pressure readings for one patient, passing both time ranges through unchanged,
     * with two trailing nulls.
     */
    public static List<BloodPressure> getPressList(long starTime, long endTime, String idCardNo, long testStart, long testEnd) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        try {
            SelbeTorPatient patientService = restAdapter.create(SelbeTorPatient.class);
            List<BloodPressure> press = patientService.queryBloodPressure("Bearer " + token.getAccess_token(), starTime, endTime, idCardNo,
                    testStart, testEnd, null, null);
            return press;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Looks up a company setting by its short name, such as a payment type key. Returns null on no
     * token or failure.
     */
    public static CompanySetting getPaySetting(String payType) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        CompanySetting setting;
        try {
            SelbeTorCompanySet set = restAdapter.create(SelbeTorCompanySet.class);
            setting = set.getByShortName("Bearer " + token.getAccess_token(), payType);
            return setting;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lists available service packages. Returns null both when there is no token and when the
     * request fails.
     */
    public static List<ServicePackage> getServicePackages() {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        List<ServicePackage> list = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            list = service.queryAvailableServicePackage("Bearer " + token.getAccess_token());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Lists the items of one service package. Returns null on no token or failure.
     */
    public static List<ServiceItem> getServiceItem(String packageId) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        List<ServiceItem> list = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            list = service.queryPackageItems("Bearer " + token.getAccess_token(), packageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Creates a delivery address. The result distinguishes three cases: null means no token, a
     * ResultPassHelper named "failed" means the request threw, and anything else is the server's
     * answer.
     */
    public static ResultPassHelper createOrderAddress(OrderAddress oa) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        ResultPassHelper sps;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            sps = service.createOrderAddress("Bearer " + token.getAccess_token(), oa);
            return sps;
        } catch (Exception e) {
            e.printStackTrace();
            sps = new ResultPassHelper();
            sps.setName("failed");
        }
        return sps;
    }

    /**
     * Updates an address, with the same null / "failed" / server-result scheme as
     * createOrderAddress.
     */
    public static ResultPassHelper updateOrderAddress(OrderAddress oa) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        ResultPassHelper sps;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            sps = service.updateOrderAddress("Bearer " + token.getAccess_token(), oa);
            return sps;
        } catch (Exception e) {
            e.printStackTrace();
            sps = new ResultPassHelper();
            sps.setName("failed");
        }
        return sps;
    }

    /**
     * Lists a user's addresses. Returns null on no token or failure.
     */
    public static List<OrderAddress> getUserAddresses(String userId) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        List<OrderAddress> list = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            list = service.getUserAddresses("Bearer " + token.getAccess_token(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Fetches a user's default address. Returns null on no token, on failure, or when the server
     * returns none.
     */
    public static OrderAddress getUserDefaultAddress(String userId) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        OrderAddress address = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            address = service.getUserDefaultAddress("Bearer " + token.getAccess_token(), userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Deletes an address by id, with the same null / "failed" / server-result scheme as
     * createOrderAddress.
     */
    public static ResultPassHelper deleteUserAddress(Long id) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        ResultPassHelper sps;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            sps = service.deleteUserAddress("Bearer " + token.getAccess_token(), id);
            return sps;
        } catch (Exception e) {
            e.printStackTrace();
            sps = new ResultPassHelper();
            sps.setName("failed");
        }
        return sps;
    }

    /**
     * Lists the service packages a user owns. The second query argument is sent as null. Returns
     * null on no token or failure.
     */
    public static List<UserServicePackage> getMyServicePackage(String userName) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        List<UserServicePackage> list = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            list = service.getPackage("Bearer " + token.getAccess_token(), userName, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Purchases a service package. The variable named list holds a single ResultPassHelper, null
     * on no token or failure.
     */
    public static ResultPassHelper buyServicePackage(UserServicePackage usp) {
        RestAdapter restAdapter = getRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");
        if (token == null) {
            return null;
        }
        ResultPassHelper list = null;
        try {
            SelbeTorBonus service = restAdapter.create(SelbeTorBonus.class);
            list = service.buyPackage("Bearer " + token.getAccess_token(), usp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Builds a fresh OkHttp client with 30-second connect and read timeouts. The Long adapters use
     * it for larger payloads. A new client is created on every call, so nothing is pooled across
     * requests.
     */
    @SuppressLint("TrulyRandom") public static Client getSSL30000LClient() {
        OkHttpClient okHttp = new OkHttpClient();
        okHttp.setConnectTimeout(30000l, TimeUnit.MILLISECONDS);
        okHttp.setReadTimeout(30000l, TimeUnit.MILLISECONDS);
        OkClient okClient = new OkClient(okHttp);

        return okClient;
    }


    /**
     * Same as getSSL30000LClient but with 20-second timeouts. The standard adapters and the token
     * refresh path use it.
     */
    @SuppressLint("TrulyRandom") public static Client getSSLClient() {
        OkHttpClient okHttp = new OkHttpClient();
        okHttp.setConnectTimeout(20000l, TimeUnit.MILLISECONDS);
        okHttp.setReadTimeout(20000l, TimeUnit.MILLISECONDS);
        OkClient okClient = new OkClient(okHttp);

        return okClient;
    }


    /**
     * Logs in by requesting a client_credentials token with the MD5 of the password, then stores
     * the result in the application, replacing any earlier token even when the result is null.
     * Return codes: 1 means a token was stored, 2 means the server returned null, 3 means a
     * network or other failure, 4 means the failure message contains "401".
     */
    public static int loginGetToken(String modelType, String key, String value) {
        int code = 3; // 代表其他异常--该方法专为登录提供

        RestAdapter restAdapter = getByteRestAdapter();
        try {
            SelbeTorToken service = restAdapter.create(SelbeTorToken.class);

            AuthToken token = service.authorize(
                    "client_credentials",
                    modelType,
                    key,
                    MD5Util.md5(value));
            AppPatientApplication.getInstance().setToken(token);
            code = (null != token) ? 1 : 2;

        } catch (Exception e) {
            // Messages about connection failure, unresolved host, timeout or SSL protocol all map
            // to 3, as do unrecognised errors. Example: an exception whose message contains
            // "Unable to resolve host" gives 3, while one containing "401" gives 4.
            if ((null != e && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains(
                    "failed to connect to"))
                    || (null != e
                    && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains(
                    "Unable to resolve host"))
                    || (null != e
                    && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains(
                    "Connection timed out"))
                    || (null != e
                    && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains(
                    "SSLProtocolException"))

                    ) {// 超时
                code = 3;
            } else if (null != e && null != e.getLocalizedMessage()
                    && e.getLocalizedMessage().contains("401")) {// 用户名或密码不正确
                code = 4;
            } else {
                code = 3;
            }
        }
        return code;
    }

    /**
     * Fetches the registered user for a login name using the stored token.
     * DataUtil.checkClientIdType decides the lookup: type 2 queries by id number, type 1 by user
     * name, and any other type returns null. loginGetToken must run first, otherwise there is no
     * token and the result is null.
     */
    public static RegisteredUser login(String modelType, String username, String password) {
        RestAdapter restAdapter = getByteRestAdapter();
        AuthToken token = getAuthToken("RegisteredUser");

        if (null == token) {
            return null;
        }

        try {
            SelbeTorRegisteredUser registeredUseerService = restAdapter.create(SelbeTorRegisteredUser.class);

            int type = DataUtil.checkClientIdType(username);
            if (2 == type) {
                RegisteredUser ru = registeredUseerService.getRegisteredUser("Bearer " + token.getAccess_token(), username);

                return ru;

            } else if (1 == type) {
                RegisteredUser ru = registeredUseerService.getByUsername("Bearer " + token.getAccess_token(), username);

                return ru;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests a client_credentials token like loginGetToken, but sends password exactly as given,
     * without MD5. It returns the token without storing it in the application, or null on failure.
     */
    public static AuthToken regisAuthToken(String modelType, String username, String password) {
        RestAdapter restAdapter = getByteRestAdapter();
        try {
            SelbeTorToken service = restAdapter.create(SelbeTorToken.class);

            AuthToken token = service.authorize(
                    "client_credentials",
                    modelType,
                    username,
                    password);

            return (null != token) ? token : null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Central token source for every authenticated call. It returns null when no token or access
     * token is stored. It returns the stored token while the current millisecond time has not
     * passed its expires_in value. Otherwise it makes a blocking refresh_token request and returns
     * that result.
     */
    public static AuthToken getAuthToken(String modelType) {
        AuthToken oldToken = AppPatientApplication.getInstance().getToken();

        if (null == oldToken) {
            return null;
        } else {
            String accessToken = oldToken.getAccess_token();
            if (null == accessToken) {
                return null;
            } else {
                long expireTime = oldToken.getExpires_in();
                // Example: expires_in 1000 and a current time of 2000 give 1000 > 0, so a refresh
                // runs. expires_in 3000 gives a negative difference, and the old token is returned
                // unchanged.
                if (System.currentTimeMillis() - expireTime > 0) {
                    try {
                        String refreshToken = oldToken.getRefresh_token();
                        Client client = getSSLClient();
                        if (client == null) {
                            return null;
                        } else {
                            RestAdapter restAdapter = getByteRestAdapter();
                            SelbeTorToken service = restAdapter.create(SelbeTorToken.class);

                            AuthToken token = service.refreshToken(
                                    "Bearer " + accessToken,
                                    "refresh_token",
                                    modelType,
                                    refreshToken);
                            // The refreshed token, even a null one, replaces the stored token, so
                            // the next call sees it.
                            AppPatientApplication.getInstance().setToken(token);

                            return token;
                        }
                    } catch (Exception e) {
                        // A failed refresh keeps the old token stored but returns null, so the
                        // calling method skips its request.
                        e.printStackTrace();

                    }
                } else {
                    return oldToken;
                }
            }
        }

        return null;
    }

    /**
     * Standard adapter: 20-second client, a Gson date format without timezone, and the server host
     * read from the application on every call, so a changed host applies to the next request.
     */
    public static RestAdapter getRestAdapter() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppPatientApplication.getInstance().getServerHost())
                .setConverter(new GsonConverter(gson)).setClient(getSSLClient())
                .build();

        return restAdapter;
    }

    /**
     * Same date-format Gson as getRestAdapter, but with the 30-second client.
     */
    public static RestAdapter getLongRestAdapter() {
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppPatientApplication.getInstance().getServerHost())
                .setConverter(new GsonConverter(gson)).setClient(getSSL30000LClient())
                .build();

        return restAdapter;
    }

    /**
     * Uses the shared GsonHelper.customGson with the 20-second client. The token and login
     * requests go through this adapter.
     */
    public static RestAdapter getByteRestAdapter() {
        Gson gson = GsonHelper.customGson;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppPatientApplication.getInstance().getServerHost())
                .setConverter(new GsonConverter(gson)).setClient(getSSLClient())
                .build();

        return restAdapter;
    }

    /**
     * Uses GsonHelper.customGson with the 30-second client. The photo and other image-bearing
     * calls above use this adapter.
     */
    public static RestAdapter getLongByteRestAdapter() {
        Gson gson = GsonHelper.customGson;

        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(AppPatientApplication.getInstance().getServerHost())
                .setConverter(new GsonConverter(gson)).setClient(getSSL30000LClient())
                .build();

        return restAdapter;
    }

}
