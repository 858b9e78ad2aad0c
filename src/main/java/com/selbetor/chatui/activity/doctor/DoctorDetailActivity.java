/*
 * Shows one doctor's profile, passed in the "doctor" intent extra, and lets a logged-in user start
 * a chat with that doctor or add or remove them as a preferred doctor. onCreate reads the doctor,
 * the application's registered user and the locally stored set of pending preference requests,
 * then initView fills the views. initView wires the two buttons only when both a doctor and a user
 * are present. upDateFirstDoctor runs the add or cancel request on a worker thread and reports
 * through handler messages; the handler closes the loading dialog and calls setTextData to relabel
 * the button and save the pending set.
 */
package com.selbetor.chatui.activity.doctor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbetor.chatui.AppPatientApplication;
import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.activity.ChatWithDoctorActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.CommonUtils;
import com.selbetor.chatui.utils.HXPreferenceUtils;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.chatui.widget.LoadingDialog;
import com.selbetor.shared.datamodel.Doctor;
import com.selbetor.shared.datamodel.RegisteredUser;
import com.selbetor.shared.datamodel.ResultPassHelper;

import java.util.Set;

public class DoctorDetailActivity extends BaseActivity {

    private TextView title, name, price, department, special, banners, introduction,
            answer, comment, recommend;

    private Button setmfd, askDoctorBtn;
    private ImageView photo;

    private Doctor doctor;

    private RegisteredUser user;

    /**
     * Ids of doctors with a pending preference request; stays null without a user, and it is read
     * only on paths reached after a user was found.
     */
    private Set<String> idSets;

    /**
     * Shown by upDateFirstDoctor and closed by the handler once the worker thread's result message
     * arrives.
     */
    private LoadingDialog loaDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);
        Intent intent = getIntent();
        loaDialog = new LoadingDialog(this);
        // Not cancelable, so it stays up until one of the handler's four result cases dismisses
        // it.
        loaDialog.setCancelable(false);
        // May be null; initView then leaves the layout's default content and sets no button
        // listeners.
        doctor = (Doctor) intent.getSerializableExtra("doctor");
        user = AppPatientApplication.getInstance().getRegisteredUser();
        // Ids of doctors the user has asked to be preferred who have not confirmed yet. They are
        // stored per user, keyed by the user's id card number; with no user there are none.
        if (user != null) {
            idSets = HXPreferenceUtils.getInstance().getPreferDoctors(user.getIdCardNo());
        }
        // Runs last because initView reads doctor, user and idSets, which are set above.
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.title_name);

        name = (TextView) findViewById(R.id.doctor_detail_name);
        price = (TextView) findViewById(R.id.doctor_detail_price);
        department = (TextView) findViewById(R.id.doctor_detail_department);
        special = (TextView) findViewById(R.id.doctor_detail_special);
        banners = (TextView) findViewById(R.id.doctor_detail_banner);
        introduction = (TextView) findViewById(R.id.doctor_detail_introduction);
        answer = (TextView) findViewById(R.id.doctor_detail_answer);
        comment = (TextView) findViewById(R.id.doctor_detail_comment);
        recommend = (TextView) findViewById(R.id.doctor_detail_recommend);

        photo = (ImageView) findViewById(R.id.doctor_detail_photo);

        setmfd = (Button) findViewById(R.id.doctor_detail_setmyfirstd);
        askDoctorBtn = (Button) findViewById(R.id.doctor_detail_ask);

        // Filling the views and wiring the buttons both depend on a doctor being present.
        if (doctor != null) {
            title.setText("医生详情");
            name.setText(doctor.getName());
            department.setText(doctor.getDepartment());
            if (doctor.getBiography() != null) {
                // The biography is inserted into the detail_html string resource, and the result
                // is rendered as HTML.
                introduction.setText(Html.fromHtml(getResources().getString(R.string.detail_html, doctor.getBiography())));
            } else {
                introduction.setText("医生没有填写简介");
            }
            // The fee comes from stored preferences, not from the doctor, so every doctor shows
            // the same amount.
            price.setText("咨询费：" + HXPreferenceUtils.getInstance().getAskDoctorFee() + "元");
            special.setText(doctor.getFields());
            // The satisfied count is shown twice: bare here and with a label in recommend.
            banners.setText(doctor.getSatisfiedCount() + "");
            recommend.setText("锦旗数：" + doctor.getSatisfiedCount());
            answer.setText("解答：" + doctor.getTotalDiagnoseCount());
            comment.setText("评论：" + doctor.getCommentsCount());
            // The photo is fetched only when a network is connected; offline, the layout's default
            // image stays.
            if (CommonUtils.isNetWorkConnected(this)) {
                UIHelper.getCircleDoctorPhoto(this, photo, doctor);
            }
            // Without a logged-in user the buttons get no listeners, so tapping them does nothing.
            if (user != null) {
                setTextData();
                setmfd.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isNetWorkConnected(DoctorDetailActivity.this)) {
                            UIHelper.showToast(DoctorDetailActivity.this, "网络不可用", 2);
                        } else {
                            if (user == null) {
                                Toast.makeText(DoctorDetailActivity.this, "没有登录！", Toast.LENGTH_SHORT).show();
                            } else {
                                // The limit of three applies only while the button offers to add,
                                // judged by its label; with three preferred doctors and the cancel
                                // label shown, the click still goes on to cancel.
                                if (user.getPreferDocs().size() >= 3 && setmfd.getText().toString().equals("设为我的首选医生")) {
                                    Toast.makeText(DoctorDetailActivity.this, "首选医生只能有三名！", Toast.LENGTH_SHORT).show();
                                } else {
                                    // A pending request blocks both a second request and a cancel
                                    // until the doctor confirms.
                                    if (idSets.contains(doctor.getIdCardNo())) {
                                        Toast.makeText(DoctorDetailActivity.this,
                                                "已经发送，请等待医生确认", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // A doctor already in the confirmed list is cancelled
                                        // (false); otherwise a request is sent (true).
                                        if (user.getPreferDocs().contains(doctor.getIdCardNo())) {
                                            upDateFirstDoctor(false);
                                        } else {
                                            upDateFirstDoctor(true);
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

                askDoctorBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isNetWorkConnected(DoctorDetailActivity.this)) {
                            UIHelper.showToast(DoctorDetailActivity.this, "网络不可用", 2);
                        } else {
                            // Chatting requires the user to have at least one bound patient.
                            if (user.getPatients().isEmpty()) {
                                UIHelper.showToast(DoctorDetailActivity.this, "您未绑定用户", 1);
                            } else {
                                Intent intent = new Intent(DoctorDetailActivity.this,
                                        ChatWithDoctorActivity.class);
                                // The chat is addressed by the doctor's Easemob user name, and the
                                // doctor object is passed along for the chat screen.
                                intent.putExtra("userId", doctor.getEasemobUserName());
                                intent.putExtra("doctor", doctor);
                                intent.putExtra("chatType", 1);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Sets the button label from three states: confirmed preferred gives the cancel label, pending
     * in idSets gives the waiting label, and anything else gives the add label. It then drops
     * confirmed ids from idSets and saves the set under the user's id card number.
     */
    private void setTextData() {
        // With three preferred doctors, all pending requests are discarded first, so a
        // non-preferred doctor falls back to the add label, which the click handler then refuses.
        if (user.getPreferDocs().size() == 3) {
            idSets.clear();
        }
        if (user.getPreferDocs().contains(doctor.getIdCardNo())) {
            setmfd.setText("取消首选医生");
        } else {
            if (idSets != null) {
                if (idSets.contains(doctor.getIdCardNo())) {
                    setmfd.setText("等待医生确认");
                } else {
                    setmfd.setText("设为我的首选医生");
                }
            } else {
                setmfd.setText("设为我的首选医生");
            }
        }
        // Pending requests that the doctor has already confirmed are no longer pending
        for (String idcard : user.getPreferDocs()) {
            if (idSets.contains(idcard)) {
                idSets.remove(idcard);
            }
        }
        // Saved after pruning, so the next screen to read this user's pending set gets the updated
        // contents.
        HXPreferenceUtils.getInstance().setPreferDoctors(user.getIdCardNo(), idSets);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 21:
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    UIHelper.showToast(DoctorDetailActivity.this, "没有发送成功", 1);
                    break;
                case 22:
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    // The worker has already put this doctor in idSets, so the label becomes the
                    // waiting text and the set is saved.
                    setTextData();
                    // The dialog's button closes this activity.
                    isWait("已经成功发送给医生，请等待医生回复！");
                    break;
                case 31:
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    UIHelper.showToast(DoctorDetailActivity.this, "取消失败", 1);
                    break;
                case 32:
                    if (loaDialog != null && loaDialog.isShowing()) {
                        loaDialog.dismiss();
                    }
                    UIHelper.showToast(DoctorDetailActivity.this, "取消成功", 0);
                    // The worker has already removed the doctor from the user's preferred list, so
                    // the label returns to the add text.
                    setTextData();
                    break;
            }
        }
    };

    /**
     * Runs the network call off the main thread. When add is true it sends a request to the
     * doctor; when false it cancels the preference. A result named "Error" or a null result counts
     * as failure, and so does any value other than "success".
     */
    protected void upDateFirstDoctor(final boolean add) {
        loaDialog.setLoadText("正在发送...");
        // Each branch of the worker sends exactly one result message, and the handler closes this
        // dialog on each of them.
        loaDialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                if (add) {
                    ResultPassHelper rph = UIHelper.sendPreferAskToDoctor(user.getIdCardNo(), doctor.getIdCardNo());
                    if (rph != null) {
                        if (rph.getName().equals("Error")) {
                            handler.sendEmptyMessage(21);
                        } else {
                            if (rph.getValue().equals("success")) {
                                // The pending set is changed before the message is sent, so the
                                // handler's setTextData sees the new id.
                                idSets.add(doctor.getIdCardNo());
                                handler.sendEmptyMessage(22);
                            } else {
                                handler.sendEmptyMessage(21);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(21);
                    }
                } else {
                    ResultPassHelper rph = UIHelper.cancelPreferDoctor(user.getIdCardNo(), doctor.getIdCardNo());
                    if (rph != null) {
                        if (rph.getName().equals("Error")) {
                            handler.sendEmptyMessage(31);
                        } else {
                            if (rph.getValue().equals("success")) {
                                // The doctor is removed from the user's list, and the user is
                                // stored back on the application before the success message, so
                                // other screens reading the application's user see the change.
                                user.getPreferDocs().remove(doctor.getIdCardNo());
                                AppPatientApplication.getInstance().setRegisteredUser(user);
                                handler.sendEmptyMessage(32);
                            } else {
                                handler.sendEmptyMessage(31);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(31);
                    }
                }
            }
        }).start();
    }

    @Override
    public void isWait(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("友情提示");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

}
