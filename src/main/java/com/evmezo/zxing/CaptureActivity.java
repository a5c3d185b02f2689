package com.evmezo.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evmezo.DuiHuanMaActivity;
import com.evmezo.R;
import com.evmezo.utils.UIHelper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 扫描店铺二维码。调用方（ShiYongQuanActivity、CardInfoActivity）在提交使用后以 "orderID" 打开本页；
 * 相机预览帧逐帧交给解码线程，解出二维码后响一声，把订单号和二维码内容交给兑换码页（DuiHuanMaActivity），
 * 兑换码页的结果（2000）直接转给调用方，调用方随之关闭。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Handler.Callback,
		Camera.PreviewCallback {
	private String orderID;
	private Camera camera;
	private boolean hasSurface = false;
	private Handler handler;// 主线程：解码结果
	private HandlerThread decodeThread;
	private Handler decodeHandler;// 解码线程：预览帧
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		orderID = getIntent().getStringExtra("orderID");
		handler = new Handler(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);

		findViewById(R.id.capture_return_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper(), this);
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		decodeThread.quit();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * 打开后置相机，预览画在 SurfaceView 上，并取第一帧
	 */
	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			if (camera != null) {
				camera.release();
				camera = null;
			}
			UIHelper.showToast(this, "无法打开相机");
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == R.id.decode) {
			// 解码线程
			String text = decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			if (text != null) {
				handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
			} else {
				handler.sendEmptyMessage(R.id.decode_failed);
			}
		} else if (msg.what == R.id.decode_failed) {
			// 没解出来，取下一帧
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
		} else if (msg.what == R.id.decode_succeeded) {
			playBeep();
			Intent intent = new Intent();
			intent.putExtra("orderID", orderID);
			intent.putExtra("cashCode", (String) msg.obj);
			intent.setClass(this, DuiHuanMaActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			startActivity(intent);
			finish();
		}
		return true;
	}

	/**
	 * 预览帧（NV21，前 width*height 字节为亮度）里找二维码，找不到返回 null
	 */
	private String decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void playBeep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}
}
