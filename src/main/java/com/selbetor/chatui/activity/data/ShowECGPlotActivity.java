/*
 * Downloads one ECG record in the background and draws its samples with PlotView. With animation
 * off, every sample shows at once. With it on, the play runnable reveals FRAME_SAMPLES more every
 * FRAME_MS until the end, reposting itself on the main-thread handler, and onDestroy removes it. A
 * record that cannot be fetched or has fewer than two samples closes the screen through a prompt.
 */
package com.selbetor.chatui.activity.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.selbetor.chatui.activity.BaseActivity;
import com.selbetor.chatui.patient.R;
import com.selbetor.chatui.utils.UIHelper;
import com.selbetor.shared.datamodel.AuthToken;
import com.selbetor.shared.datamodel.ECGDataPassHelper;
import com.selbetor.ws.client.ecgdata.SelbeTorECGData;

/**
 * 一条心电记录（extra "data_id"）的波形：一次画出，或 extra "animation" 为 true 时按时间播放。
 */
public class ShowECGPlotActivity extends BaseActivity {

	/** 播放时每帧的间隔（毫秒）和每帧新画的点数：按记录的采样率，每秒 50 个采样点播放。 */
	private static final int FRAME_MS = 40, FRAME_SAMPLES = 2;
	private PlotView plot;
	private TextView info;
	private boolean animation;
	private final Handler handler = new Handler();
	private final Runnable play = new Runnable() {
		@Override
		public void run() {
			// Example: 5000 samples at 2 per 40 ms take 100 seconds. Math.min keeps the last frame
			// at exactly data.length.
			plot.shown = Math.min(plot.data.length, plot.shown + FRAME_SAMPLES);
			plot.invalidate();
			if (plot.shown < plot.data.length) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_ecg_plot);
		animation = getIntent().getBooleanExtra("animation", false);
		plot = (PlotView) findViewById(R.id.ecg_plot);
		info = (TextView) findViewById(R.id.ecg_plot_info);
		// A missing "data_id" extra requests record 0.
		new PlotTask().execute(getIntent().getLongExtra("data_id", 0));
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(play);
		super.onDestroy();
	}

	/** 取回带采样点的记录；没有令牌或请求失败时为 null。 */
	class PlotTask extends AsyncTask<Long, Void, ECGDataPassHelper> {

		@Override
		protected ECGDataPassHelper doInBackground(Long... ids) {
			AuthToken token = UIHelper.getAuthToken("RegisteredUser");
			if (token == null) {
				return null;
			}
			try {
				return UIHelper.getByteRestAdapter().create(SelbeTorECGData.class)
						.getECGDataHelperById("Bearer " + token.getAccess_token(), ids[0]);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(ECGDataPassHelper data) {
			// At least two samples are needed because PlotView divides the width by the length
			// minus one.
			if (data == null || data.getEcgData() == null || data.getEcgData().length < 2) {
				finishDialog("没有获取到心电数据");
				return;
			}
			info.setText("心率：" + data.getHeartRate() + " 次/分");
			plot.data = data.getEcgData();
			// shown is set before the first draw, so without animation the whole trace appears in
			// one frame.
			plot.shown = animation ? 0 : plot.data.length;
			plot.invalidate();
			if (animation) {
				handler.post(play);
			}
		}
	}

	/** 把采样点按宽度铺开画成折线，纵向按最小到最大值缩放；只画前 shown 个点。 */
	public static class PlotView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * data and shown are set by the activity. shown counts the samples drawn, from 0 up to
		 * data.length.
		 */
		int[] data;
		int shown;

		public PlotView(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setColor(Color.rgb(0xD0, 0x20, 0x20));
			paint.setStrokeWidth(2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (data == null) {
				return;
			}
			// The range covers all samples, not just those shown, so the scale does not change
			// while the trace grows.
			int min = data[0], max = data[0];
			for (int v : data) {
				min = Math.min(min, v);
				max = Math.max(max, v);
			}
			// Example: width 1000 with 501 samples gives dx 2. Height 300 with values from -200 to
			// 400 gives scale 0.5, so 400 lands at y 0 (top) and -200 at y 300 (bottom). A flat
			// trace uses range 1 and draws along the bottom.
			float dx = (float) getWidth() / (data.length - 1), h = getHeight(), scale = h / Math.max(1, max - min);
			// Draws shown minus one segments; with shown at 0 or 1, nothing is drawn.
			for (int i = 1; i < shown; i++) {
				canvas.drawLine((i - 1) * dx, h - (data[i - 1] - min) * scale, i * dx, h - (data[i] - min) * scale, paint);
			}
		}
	}
}
