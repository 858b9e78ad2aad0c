/*
 * Shows one of several fixed documents bundled in the app's assets, chosen by the "title" string
 * extra the caller passes. onCreate reads that key, sets the header text, swaps the ScrollView for
 * the WebView and loads the matching local HTML page.
 */
package com.selbetor.chatui.set;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;

/**
 *  关于app。 关于链接分别：关于我们，软件使用建议及答疑，服务协议，套餐购买协议。
 *
 */
public class AboutActivity extends BaseActivity {

	TextView title;
	TextView content;
	ScrollView scrollView;
	WebView webView;
	String titleKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		// 获取要关连到链接的 标题。
		titleKey = getIntent().getStringExtra("title");
		title = (TextView)findViewById(R.id.title_name);
        
		content = (TextView) findViewById(R.id.about_detail);
        scrollView = (ScrollView)findViewById(R.id.about_scrollView);
        webView = (WebView) findViewById(R.id.about_webview);
		// 判断之前点击的标题，加载不同的链接页面。
        if(titleKey.equals("aboutus")){
        	title.setText("关于我们");
        	scrollView.setVisibility(View.GONE);
        	webView.setVisibility(View.VISIBLE);
        	webView.loadUrl("file:///android_asset/about_us.html");	// 分别为：关于我们。
        }else if(titleKey.equals("about")){
        	title.setText("关于心电专家");
        	scrollView.setVisibility(View.GONE);
        	webView.setVisibility(View.VISIBLE);
        	// "about" loads the same page as "aboutus"; only the header text differs.
        	webView.loadUrl("file:///android_asset/about_us.html");
        }else if(titleKey.equals("adviceQ&A")){
        	title.setText("软件使用建议及问答");
        	scrollView.setVisibility(View.GONE);
        	webView.setVisibility(View.VISIBLE);
        	webView.loadUrl("file:///android_asset/soft_q&a.html");   // 软件使用建议及答疑。
        }else if(titleKey.equals("agree")){
        	title.setText("服务协议");
        	scrollView.setVisibility(View.GONE);
        	webView.setVisibility(View.VISIBLE);
        	webView.loadUrl("file:///android_asset/patient_registe_agreement.html");
        }else if (titleKey.equals("service")){
        	title.setText("套餐购买协议");
        	scrollView.setVisibility(View.GONE);
        	webView.setVisibility(View.VISIBLE);
        	webView.loadUrl("file:///android_asset/packAgeAgreementHTML.htm");
        }
	}

	/**
	 * Takes a View so it matches the android:onClick signature; finishing returns to the previous
	 * screen.
	 */
	public void back(View v){
		finish();
	}
	
	
}
