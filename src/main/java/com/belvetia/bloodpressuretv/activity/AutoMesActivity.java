/*
 * Runs one automatic blood pressure reading over classic Bluetooth. It rescans for a monitor whose
 * name passes isOK, pairs with it or connects over an RFCOMM socket, runs a byte-level request and
 * reply exchange, and then opens the result screen. Discovery runs on a java.util.Timer, pairing
 * and connecting run on their own threads, and socket reads run on ConnectedThread. Reads and
 * status changes are posted to mHandler, so recbyte parsing and those view updates happen on the
 * main thread. initState is the reset point that connection failures, device error frames, write
 * errors, the watchdog and onResume all call to drop the link and scan again.
 */
package com.belvetia.bloodpressuretv.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressuretv.R;
import com.belvetia.bloodpressuretv.bean.BloodPressInfo;
import com.belvetia.bloodpressuretv.bean.MembersInfo;
import com.belvetia.bloodpressuretv.manager.DataBaseManager;
import com.belvetia.bloodpressuretv.manager.GlobalValueManager;
import com.belvetia.bloodpressuretv.task.SessionTask;
import com.belvetia.bloodpressuretv.task.UploadBloodPressureTask;
import com.belvetia.bloodpressuretv.util.AESUtil;
import com.belvetia.bloodpressuretv.util.ClsUtil;
import com.belvetia.bloodpressuretv.util.ImageUtil;
import com.belvetia.bloodpressuretv.view.HoloCircularProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.TimeoutException;

public class AutoMesActivity extends BaseActivity implements SessionTask.Callback {

	private TextView tv_mes_rate;
	private ImageView iv_level;
	private CountDownTimer downTimer;
	private TextView tv_mes_bloodpress;
	private BluetoothDevice device = null;
	private String macAddr = "";
	private String dev_reg_id;
	private UploadBloodPressureTask uploadBloodPressureTask;
	private BluetoothSocket socket = null;
	private boolean connected = false;
	private ConnectedThread mConnectedThread = null;

	/**
	 * The Serial Port Profile UUID; getBluetoothSocket asks the monitor for the RFCOMM channel
	 * registered under it.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private int second;
	private int hour, minute, year, month, day, rate;
	/**
	 * getresulttime counts result frames since the last start request, so only the first result
	 * (count 0) is stored and shown.
	 */
	private int maxpresure, minpresure, getresulttime = 0;
	private long time;
	private int unupload_id;
	private BloodPressInfo bloodPressInfo;
	private int memberId;
	private String role_id;

	private HoloCircularProgressBar progressBar;
	private Calendar calendar;
	/**
	 * recIndex is where the next incoming byte goes in recBuff, and data_len counts how many bytes
	 * the current frame still needs; recbyte sets both back to 0 at each frame boundary.
	 */
	private int recIndex = 0;
	private byte[] recBuff = new byte[1024];
	private int data_len = 0;

	private ImageView iv_battery, iv_search;
	private SoundPool soundPool;

	private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	private LinearLayout ll_automes;
	private boolean isSoundLoaded = false;
	private ImageButton ib_measure_in;
	private ImageView iv_mesure_in;
	private TextView tv_locpress;
	private TextView tv_press;
	private TextView tv_status;
	private Timer timer;
	private TimerTask task;
	private ImageView iv_automes_account_icon;
	private List<MembersInfo> mList = new ArrayList<MembersInfo>();
	/**
	 * Counts discovery runs; the timer task gives up when it reaches five.
	 */
	private int scanTime = 0;
	/**
	 * Live pressure is drawn as a fraction of this value: a reading of 150 fills half the wheel.
	 */
	private static final float maxBP = 300.0f;

	/**
	 * Created with no Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there. The set* helpers and the reader thread post here, so work from
	 * other threads reaches these views only through this handler.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String bpress = (String) msg.obj;
				tv_press.setText(bpress);
				break;
			case 1:
				// arg1 is the count returned by read, so only the filled front of readBuf is
				// parsed.
				int bytes = msg.arg1;
				byte[] readBuf = (byte[]) msg.obj;
				msgReceiver(readBuf, bytes);
				break;
			case 6:
				int status = (Integer) msg.obj;
				// status is a string resource id, so the int overload of setText resolves it.
				tv_status.setText(status);
				break;
			case 3:
				float progress = (Float) msg.obj;
				// A fraction from 0 to 1 of the full wheel.
				progressBar.setProgress(progress);
				break;
			case 10:
				iv_search.setImageResource(R.drawable.connect_success);
				break;
			case 11:
				// Replaces the search animation with the measuring screen: the round background,
				// the wheel and the live pressure text.
				iv_search.setImageResource(R.drawable.automes_round_bk);
				progressBar.setVisibility(View.VISIBLE);
				tv_press.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Loads the user list and role before the layout, because initRole (called from initViews)
		// reads role_id.
		mList = GlobalValueManager.getInstance(this).getUserInfoList();
		role_id = GlobalValueManager.getInstance(this).getString(this, "key_role_id");
		setContentView(R.layout.activity_automeasure);
		// Order matters: the views need the layout first, initBt starts scanning, and
		// initBroadcast registers the receiver that reacts to found and bonded devices.
		initProgressBar();
		initViews();
		initBt();
		initBroadcast();
	}

	private void initProgressBar() {
		progressBar = (HoloCircularProgressBar) findViewById(R.id.holoCircularProgressBar);
		progressBar.setProgressColor(getResources().getColor(R.color.round_grey));
		progressBar.setProgressBackgroundColor(Color.rgb(231, 231, 231));
		progressBar.setMarkerEnabled(false);
		progressBar.setThumbEnabled(false);
		progressBar.setWheelSize(16, 16);
		progressBar.setVisibility(View.INVISIBLE);
	}

	private void setButton(boolean bool) {
		mHandler.obtainMessage(2, bool).sendToTarget();
	}

	private void setButtonText(int id) {
		mHandler.obtainMessage(4, id).sendToTarget();
	}

	private void setStatusText(int id) {
		mHandler.obtainMessage(6, id).sendToTarget();
	}
	private void setStatusImg(int id) {
		mHandler.obtainMessage(10, id).sendToTarget();
	}
	private void setStatusPrecess(int id) {
		mHandler.obtainMessage(11, id).sendToTarget();
	}
	private void setBatteryImg(int level) {
		mHandler.obtainMessage(5, level, 0).sendToTarget();
	}

	private void setPressureText(String press) {
		mHandler.obtainMessage(0, press).sendToTarget();
	}

	private void setProgress(float progress) {
		mHandler.obtainMessage(3, progress).sendToTarget();
	}

	private void setPressureResult(String press) {
		mHandler.obtainMessage(8, press).sendToTarget();
	}

	private void setRate(String rate) {
		mHandler.obtainMessage(9, rate).sendToTarget();
	}

	private void getTime() {
		calendar = Calendar.getInstance();
		// time is in seconds since the epoch. Calendar.MONTH counts from zero, hence the +1 below.
		time = calendar.getTimeInMillis() / 1000;
		year = calendar.get(Calendar.YEAR);
		month = calendar.get(Calendar.MONTH) + 1;
		day = calendar.get(Calendar.DATE);
		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
	}

	/**
	 * Drops any live link and rescans. The reader is cancelled first, so its closed socket ends
	 * its read loop before a new search starts.
	 */
	private void initState() {
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}

		device = null;
		// Clearing device lets the receiver accept the next monitor it finds, since it takes one
		// only while device is null.
		macAddr = null;
		bloodPressInfo = new BloodPressInfo();
		startTask();
	}

	private void initViews() {
		ll_automes = (LinearLayout) findViewById(R.id.ll_automes);
		ll_automes.setBackgroundDrawable(new BitmapDrawable(ImageUtil.readBitMap(AutoMesActivity.this, R.drawable.gd_bk)));

		tv_press = (TextView) findViewById(R.id.tv_press);
		tv_press.setVisibility(View.INVISIBLE);

		iv_automes_account_icon = (ImageView) findViewById(R.id.iv_automes_account_icon);
		initRole();
		iv_search = (ImageView) findViewById(R.id.iv_search);
		// The search animation stays until handler case 10 or 11 replaces it.
		iv_search.setImageResource(R.anim.search_anim);

		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_status.setText(getString(R.string.open_sphygmomanometer));


		// A 3-second watchdog. SendStartMeasMsg starts it and every live pressure frame restarts
		// it. If no frame arrives in time, onFinish shows a disconnect message and rescans.
		downTimer = new CountDownTimer(3000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				String msg = "蓝牙血压计已经断开!";
				showMessage(msg);
				initState();
			}
		};

	}
	/**
	 * Maps role id strings "0" to "8" to account icons; any other value leaves the layout's image
	 * unchanged.
	 */
	public void initRole() {
		if ("1".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.grandpa_round_icon);
		} else if ("2".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.grandma_round_icon);
		} else if ("3".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.grandfather_round_icon);
		} else if ("4".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.grandmother_round_icon);
		} else if ("5".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.father_round_icon);
		} else if ("6".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.mother_round_icon);
		} else if ("7".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.son_round_icon);
		} else if ("8".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.daughter_round_icon);
		} else if ("0".equals(role_id)) {
			iv_automes_account_icon.setImageResource(R.drawable.locaccount_icon);
		}
	
	}

	/**
	 * The adapter is switched off and then on again before scanning starts. disable() completes
	 * later, so while it is still on here the receiver switches it on once it reports off.
	 */
	private void initBt() {
		mBluetoothAdapter.disable();
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		startTask();
	}

	private void initBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Always stops any earlier timer first, so at most one scan loop runs. The task then runs at
	 * once and again every 8000 ms, up to five runs.
	 */
	public void startTask() {
		stopTask();
		if (timer == null) {
			timer = new Timer();
			if (task == null) {
				task = new TimerTask() {
					public void run() {
						scanTime += 1;
						// Runs on the timer thread. Cancelling before starting restarts a
						// discovery that is still in progress.
						if (mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
						mBluetoothAdapter.startDiscovery();
						if (scanTime == 5) {
							stopTask();
						}
					}
					@Override
					public boolean cancel() {
						while (mBluetoothAdapter.isDiscovering()) {
							mBluetoothAdapter.cancelDiscovery();
						}
						if (scanTime == 5) {
							scanTime = 0;
							setStatusText(R.string.nodevice);
							finish();
						}
						return super.cancel();
					}
				};
			}
			if (timer != null && task != null) {
				timer.schedule(task, 0, 8000);
			}
		}
	}

	public void stopTask() {
		if (timer != null) {
			// The timer is cancelled before the task, so no further run starts while the task's
			// cancel override is running.
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * Runs off the main thread. An unbonded device is paired with a fixed PIN and a bonded one
	 * goes straight to connecting. In the bonding state it does nothing, and the receiver's
	 * BOND_STATE_CHANGED branch connects once bonding completes.
	 */
	private void pairDevice() {
		Thread mythread = new Thread() {
			public void run() {
				try {
					BluetoothDevice btDev = mBluetoothAdapter.getRemoteDevice(macAddr);
					int bondState = btDev.getBondState();
					if (bondState == BluetoothDevice.BOND_NONE) {
						ClsUtil.pair(macAddr, "1234");
					} else if (bondState == BluetoothDevice.BOND_BONDED) {
						prepareToMes();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		mythread.start();
	}

	private void initProgress() {
		// Plays a start-up animation: after a 1 s pause the wheel fills in 1000 steps of at least
		// 1 ms each (step 500 gives 0.5), then drops back to empty.
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int j = 1; j <= 1000; j++) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					setProgress((float) j / 1000);
				}
				setProgress(0.0f);
			}
		};
		thread.start();
	}

	private void prepareToMes() {
		getSocketToConnect();
	}

	private void getSocketToConnect() {
		// Connects on a background thread and stops scanning first. It retries until
		// socket.connect succeeds; on success it starts the reader and the handshake through
		// buildConnect.
		Thread mythread = new Thread() {
			@Override
			public void run() {
				stopTask();
				connected = false;
				int connectTime = 0;
				while (!connected) {
					try {
						// Discovery is cancelled before each attempt, as an active scan slows
						// RFCOMM connects.
						mBluetoothAdapter.cancelDiscovery();
						socket = getBluetoothSocket(device.getClass(), device, SPP_UUID);
						socket.connect();
						setStatusText(R.string.connected);
						setStatusImg(0);
						connected = true;
						buildConnect();

					} catch (Exception e) {
						e.printStackTrace();
						connected = false;
						try {
							socket.close();
							// Closes the failed socket and waits 300 ms so the next attempt starts
							// from a fresh socket.
							Thread.sleep(300);
						} catch (IOException e1) {
							e1.printStackTrace();
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						connectTime++;
						// After the eleventh failed attempt it gives up on this device and rescans
						// through initState.
						if (connectTime >= 11) {
							initState();
							break;
						}
					}
				}
			}
		};
		mythread.start();

	}

	/**
	 * Looks up createInsecureRfcommSocketToServiceRecord by reflection and invokes it on device.
	 * getDeclaredMethod searches only cl itself, not its superclasses. Any failure is swallowed
	 * and returns null.
	 */
	public static BluetoothSocket getBluetoothSocket(Class cl, BluetoothDevice device, UUID uuid) {
		Method method = null;
		BluetoothSocket socket = null;
		try {
			method = cl.getDeclaredMethod("createInsecureRfcommSocketToServiceRecord", new Class[] { UUID.class });

			if (method != null) {
				socket = (BluetoothSocket) method.invoke(device, uuid);
			}
		} catch (Exception e) {

		}

		return socket;
	}

	private void buildConnect() {
		// Acts only when device and socket are set and the connect succeeded.
		if (device != null) {
			if (socket != null) {
				if (connected == true) {
					if (mConnectedThread != null) {
						mConnectedThread.cancel();
						mConnectedThread = null;
					}
					mConnectedThread = new ConnectedThread(socket);
					mConnectedThread.start();
					// Resets the parser before the first request, so the reply is read from a
					// frame start.
					recIndex = 0;
					SendConnectMsg();
				}
			}
		}
	}

	public void SendSyncTime(int iYear, int iMonth, int iDay, int iHour, int iMin, int iSec) {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x08, 0x03, 0x02, 0x0e, 0x0b, 0x01, 0x01, 0x01, 0x01, 0x02 };
		sendMessage(tx_buffer);
	}

	public void SendGetBattery() {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x04, 0x04, 0x00, 0x0d };
		sendMessage(tx_buffer);
	}

	public void SendGetDeviceId() {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x04, 0x03, 0x00, 0x0c };
		sendMessage(tx_buffer);
	}

	/**
	 * The first request after connecting. recbyte reacts to its reply by asking for the device id,
	 * then the battery, then starting a measurement.
	 */
	public void SendConnectMsg() {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x01, 0x01, 0x00, 0x07 };
		sendMessage(tx_buffer);
	}

	public void SendStartMeasMsg() {
		// Resetting the count lets the next result frame be accepted.
		getresulttime = 0;
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x01, 0x02, 0x00, 0x08 };
		sendMessage(tx_buffer);
		downTimer.cancel();
		downTimer.start();
	}

	public void SendStopMeasMsg() {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x01, 0x03, 0x00, 0x09 };
		sendMessage(tx_buffer);
		downTimer.cancel();
	}

	public void SendShutDown() {
		byte[] tx_buffer = { (byte) 0xcc, (byte) 0xcc, 0x02, 0x03, 0x01, 0x04, 0x00, 0x09 };
		sendMessage(tx_buffer);
	}

	public void showMessage(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		toast.show();
	}

	private void sendMessage(byte[] tx_buffer) {
		sendMessageHandle(tx_buffer);
	}


	/**
	 * mConnectedThread must already be set; buildConnect creates it before the first send.
	 */
	private void sendMessageHandle(byte[] send) {
		mConnectedThread.write(send);
	}

	/**
	 * Feeds one byte into the frame parser and always returns 0. A frame must open with two 0xAA
	 * bytes, and byte 3 gives its length. Once the frame is complete, bytes 4 and 5 choose the
	 * action, which may send the next request, update the screen or finish the reading.
	 */
	public int recbyte(byte recdat) {
		boolean bRefreshDisp = false;
		// Wraps a stray index back to the start so the write below stays inside recBuff.
		if (recIndex < 0 || recIndex >= recBuff.length) {
			recIndex = 0;
		}
		recBuff[recIndex] = recdat;
		switch (recIndex) {
		case 0:
			if (recBuff[0] != (byte) 0xAA) {
				recIndex = 0;
				return 0;
			}
			break;
		case 1:
			if (recBuff[1] != (byte) 0xAA) {
				recIndex = 0;
				return 0;
			}
			break;
		case 3:
			// Only length values 3, 4, 8, 10 and 15 are accepted; each needs one more byte than
			// its value. For example, 15 gives data_len 16, so the frame ends at index 19 and is
			// 20 bytes long. Any other length drops the frame.
			data_len = 0;
			if (recBuff[3] == 3) {
				data_len = 4;
			}
			;
			if (recBuff[3] == 4) {
				data_len = 5;
			}
			;
			if (recBuff[3] == 8) {
				data_len = 9;
			}
			;
			if (recBuff[3] == 10) {
				data_len = 11;
			}
			;
			if (recBuff[3] == 15) {
				data_len = 16;
			}
			;
			if (data_len == 0) {
				recIndex = 0;
				return 0;
			}
			break;
		default:
			// Each byte after byte 3 counts data_len down; when it reaches zero the frame is
			// complete and is dispatched below.
			data_len--;
			if (data_len == 0) {
				if (recBuff[4] == 1)
				{
					if (recBuff[5] == 1)
					{
						// The connect reply: 0 moves on to the device id request, while 1 sends
						// the connect request again.
						if (recBuff[6] == 0) {
							SendGetDeviceId();
						}
						;
						if (recBuff[6] == 1) {
							SendConnectMsg();
						}
						;
					}
					if (recBuff[5] == 5)
					{
						// Each value is the high byte times 256 plus the low byte XORed with the
						// high byte. With byte 7 = 0 and byte 10 = 120, sys is 120, and the
						// progress is 120/300 = 0.4.
						int sys = (recBuff[7] & 0xff) * 256 + ((recBuff[10] ^ recBuff[7]) & 0xff);
						int dia = (recBuff[8] & 0xff) * 256 + ((recBuff[11] ^ recBuff[8]) & 0xff);

						setProgress((float) sys / maxBP);
						setPressureText(sys + "");
						// A live frame proves the link is alive, so the watchdog restarts its 3
						// seconds.
						downTimer.cancel();
						downTimer.start();
		
					}
					;
					if (recBuff[5] == 7)
					{

						// Error frame: byte 6 picks the message, and an unlisted code is shown as
						// its number. The reading is then dropped and scanning starts again.
						String str = "未知错误：" + Integer.toString(recBuff[6] & 0xff);
						switch (recBuff[6] & 0xff) {
						case 1:
							break;
						case 2:
							str = "袖带佩戴不正确或漏气";
							break;
						case 3:
							break;
						case 4:
							str = "测量过程中手臂或者身体晃动说话";
							break;
						case 5:
							str = "袖带佩戴不正确或漏气";
							break;
						case 6:
							str = "袖带佩戴不正确";
							break;
						case 7:
							str = "电池电量不足";
							break;
						default:
							break;
						}
						showMessage(str);
						initState();
						downTimer.cancel();
					}
					;

					if (recBuff[5] == 6) {
						// Result frame: only the first one after a start request is stored, so
						// repeats of the same result are ignored.
						if (getresulttime == 0) {
							
							// Shift binds tighter than &, which binds tighter than |, so byte 13
							// is the high byte and byte 14 the low one: 0x00 and 0x78 give 120.
							maxpresure = recBuff[14] & 0xff | 0xff00 & recBuff[13] << 8;
							minpresure = recBuff[16] & 0xff | 0xff00 & recBuff[15] << 8;
							rate = recBuff[18] & 0xff | 0xff00 & recBuff[17] << 8;
							minute = recBuff[11] & 0xff;
							hour = recBuff[10] & 0xff;
							day = recBuff[9] & 0xff;
							month = recBuff[8] & 0xff;
							year = recBuff[7] & 0xff;
							getresulttime++;
							downTimer.cancel();
							bloodPressInfo.setHigh_press(maxpresure + "");
							bloodPressInfo.setLow_press(minpresure + "");
							bloodPressInfo.setHeart_rate(rate + "");
							// The stored time is the phone's current time in seconds, not the date
							// bytes just read.
							bloodPressInfo.setTime_n(new Date().getTime() / 1000);
							showResult();
						}
					}
				} else if (recBuff[4] == 4) {
					if (recBuff[5] == 3) {
						System.out.println("收到设备id:" + recBuff[6] + " " + recBuff[7] + " " + recBuff[8] + " " + recBuff[9] + " " + recBuff[10] + " "
								+ recBuff[11] + " " + recBuff[12] + " " + recBuff[13]);
						String leixing = "";
						String facId = "";
						String xinghao = "";
						String deviceInfo = "";
						// The factory, type and model bytes each map to a four-character code,
						// with 9999 for unlisted values; deviceInfo joins them in that order.
						switch (recBuff[6]) {
						case 1:
							facId = "0001";
							break;
						case 2:
							facId = "0002";
							break;
						default:
							facId = "9999";
							break;
						}
						switch (recBuff[7]) {
						case 1:
							leixing = "0001";
							break;
						case 2:
							leixing = "0002";
							break;
						case 3:
							leixing = "0003";
							break;
						default:
							leixing = "9999";
							break;
						}
						switch (recBuff[8]) {
						case 81:
							xinghao = "0081";
							break;
						case 80:
							xinghao = "0080";
							break;
						case 82:
							xinghao = "0082";
							break;
						case 83:
							xinghao = "0083";
							break;
						default:
							xinghao = "9999";
							break;
						}
						deviceInfo = facId + leixing + xinghao;
						
						StringBuilder sb = new StringBuilder();
						String s = "";
						// Bytes 9 to 11 are each padded to two digits, and bytes 12 to 13 form a
						// 16-bit number padded to four digits. For example, 15, 3, 7 and 42 give
						// "1503070042".
						for (int i = 9; i < 12; i++) {
							int ae = recBuff[i] & 0xff;
							System.out.println(ae);
							if (ae < 10) {
								s = "0" + ae;
							} else {
								s = ae + "";
							}
							sb.append(s);
						}

						int len = (recBuff[12] & 0xff) * 256 + (recBuff[13] & 0xff);
						if (len >= 1000) {
							sb.append(len);
						} else if (len < 1000 && len >= 100) {
							sb.append("0");
							sb.append(len);
						} else if (len < 100 && len >= 10) {
							sb.append("0");
							sb.append("0");
							sb.append(len);
						} else if (len < 10 && len >= 0) {
							sb.append("0");
							sb.append("0");
							sb.append("0");
							sb.append(len);
						}
						String serial_num = sb.toString();

						dev_reg_id = "00370001008202" + deviceInfo + serial_num;
						try {
							// recbyte runs inside handleMessage, so this pause holds the main
							// thread for 500 ms before the battery request.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						SendGetBattery();
					}
					if (recBuff[5] == 4) {
						// A two-byte value divided by 1000 and matched against the thresholds:
						// 3850 gives 3.85, which shows level 2.
						int battvalue = (recBuff[6] & 0xff) * 256 + (recBuff[7] & 0xff);
						float bat = (float) (battvalue / 1000.0);

						if (bat >= 4) {
							setBatteryImg(3);
						} else if (bat >= 3.7) {
							setBatteryImg(2);
						} else if (bat >= 3.5) {
							setBatteryImg(1);
						} else if (bat >= 0) {
							setBatteryImg(0);
						}
						// The battery reply is the last handshake step and starts the measurement.
						SendStartMeasMsg();
						setStatusText(R.string.keepquiet);
						setStatusPrecess(0);
					}

				} else if (recBuff[4] == 3 && recBuff[5] == 2) {
					if (recBuff[6] == 0) {
						showMessage("时间设置成功");
					} else if (recBuff[6] == 1) {
						showMessage("时间设置失败");
					}
				}
				// Marks the frame as done; recIndex is set back to 0 after the increment, so the
				// next byte is read as a header.
				bRefreshDisp = true;
			}
			break;
		}
		recIndex++;
		if (bRefreshDisp)
			recIndex = 0;
		return 0;
	}
	

	public void showResult() {
		// The level comes from AESUtil.parseLevel, given the low and high pressures.
		bloodPressInfo.setLevel(AESUtil.parseLevel(Integer.parseInt(bloodPressInfo.low_press), Integer.parseInt(bloodPressInfo.high_press)));
		// This screen closes, and the result screen opens with bloodPressInfo as the bpInfo extra.
		finish();
		Intent intent = new Intent(this, MeasureResultActivity.class);
		intent.putExtra("bpInfo", bloodPressInfo);
		startActivity(intent);
	}

	/**
	 * Parses the bytes of one read in order; a frame may span several reads, because recIndex and
	 * recBuff persist between calls.
	 */
	public void msgReceiver(byte[] msgbt, int Ccount) {
		int sndbytecont = 0;
		for (sndbytecont = 0; sndbytecont < Ccount; sndbytecont++) {
			byte b = msgbt[sndbytecont];
			recbyte(b);
		}
	}

	@Override
	public void onSuccess(SessionTask sessionTask) {
		if (sessionTask instanceof UploadBloodPressureTask) {
			int new_id = ((UploadBloodPressureTask) sessionTask).getBpId();
			DataBaseManager.getInstance(this).updateBloodPressId(unupload_id, new_id);
		}
	}

	@Override
	public void onFail(SessionTask sessionTask, Exception ex) {
		if (ex instanceof TimeoutException) {
			Toast.makeText(this, "网络存在问题", Toast.LENGTH_SHORT).show();
		} else if (ex instanceof UserNotLoginException) {

		} else if (sessionTask instanceof UploadBloodPressureTask) {
			showMessage("上传数据失败");
		}
	}

	/**
	 * Owns the socket's streams: run reads from the socket, while write and cancel are called from
	 * the activity.
	 */
	private class ConnectedThread extends Thread {
		private BluetoothSocket mmSocket;
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
			// If either stream cannot be obtained, its field stays null.
			try {
				mmInStream = mmSocket.getInputStream();
				mmOutStream = mmSocket.getOutputStream();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void run() {
			byte[] buffer;
			int bytes;
			// Loops until read throws. cancel() closing the stream or socket causes that and ends
			// the thread. Each read gets its own buffer, since the handler parses it later.
			while (true) {
				try {
					buffer = new byte[1024];
					bytes = mmInStream.read(buffer);
					mHandler.obtainMessage(1, bytes, -1, buffer).sendToTarget();
				} catch (IOException e) {
					break;
				}

			}
		}

		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
			} catch (IOException e) {
				// A lost link goes back to scanning, as the watchdog does.
				initState();
			}
		}

		public void cancel() {
			// Each part is nulled after closing, so a second cancel does nothing.
			try {
				if (mmInStream != null) {
					mmInStream.close();
					mmInStream = null;
				}
				if (mmOutStream != null) {
					mmOutStream.flush();
					mmOutStream.close();
					mmOutStream = null;
				}
				if (mmSocket != null) {
					mmSocket.close();
					mmSocket = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	/**
	 * The receiver drives the scan and pair flow: a found device starts pairing, an adapter that
	 * reports off is switched back on, and a completed bond starts the connect.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This is null for adapter state broadcasts; each branch tests the action first, so
			// getName runs only on device broadcasts.
			BluetoothDevice locdevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (BluetoothDevice.ACTION_FOUND.equals(action) && isOK(locdevice.getName())) {
				if (device == null) {
					// Only the first accepted device is used: scanning stops and pairing starts.
					stopTask();
					device = locdevice;
					macAddr = locdevice.getAddress();
					pairDevice();
				}
			}

			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
					&& intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
				// Completes the off-then-on cycle that initBt starts.
				mBluetoothAdapter.enable();
			}

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// Covers devices that needed pairing: the connect starts once bonding reports
				// done.
				if (locdevice.getBondState() == BluetoothDevice.BOND_BONDED && isOK(locdevice.getName())) {
					prepareToMes();
				}
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	    
	    if (mConnectedThread != null) {
			
		}
		downTimer.cancel();
		mBluetoothAdapter.cancelDiscovery();
		if (mConnectedThread != null) {
			try {
				mConnectedThread.mmInStream.close();
				mConnectedThread.mmOutStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		stopTask();
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and switches Bluetooth off when the screen is destroyed.
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mBluetoothAdapter.disable();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initState();
		initProgress();
	}

	/**
	 * Accepts only names of exactly 13 characters that start with "RBP". Characters 5-6 must be a
	 * month 1..12 and characters 7-8 a day 1..31. A name with other characters there is not a
	 * monitor.
	 */
	private boolean isOK(String name) {
		if (name != null && name.length() == 13) {
			if (name.substring(0, 3).equals("RBP")) {
				try {
					// A substring with non-digits throws and returns false. A sign such as "-1"
					// parses but fails the range check. For example, characters "03" then "15"
					// pass as month 3 and day 15.
					int month = Integer.valueOf(name.substring(5, 7));
					if (month >= 1 && month <= 12) {
						int day = Integer.valueOf(name.substring(7, 9));
						if (day >= 1 && day <= 31) {
							return true;
						}
					}
				} catch (NumberFormatException e) {
					return false;
				}
			}
		}
		return false;
	}


	/**
	 * Takes a View so it can serve as a click handler that closes the screen.
	 */
	public void finish(View v) {
		finish();
	}


}
