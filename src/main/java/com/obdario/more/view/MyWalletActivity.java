/*
 * Wallet screen: onResume starts a balance fetch each time the page comes to the front, and
 * doAfterAscTask writes the returned goldcoin and jifen values into the two text views. onClick
 * sends each row to recharge, to free coins, or to a help page chosen by helpName.
 */
package com.obdario.more.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obdario.more.asynctask.GetWalletDataAsynctask;
import com.obdario.nearby.interfaces.IAscTaskCallBack;
import com.obdario.view.BaseActivity;
import com.obdario.view.activity.SetHelpActivity;

import org.json.JSONObject;

import java.util.Map;

import yueliao.weiling.R;

/**
 * 我的钱包: 金币和积分余额(每次回到本页时刷新), 充值, 免费赚金币(每日和新手任务), 金币明细, 积分明细, 赚钱攻略
 */
public class MyWalletActivity extends BaseActivity implements IAscTaskCallBack, View.OnClickListener {

	/**
	 * Task number given to GetWalletDataAsynctask and checked in doAfterAscTask to recognise its
	 * reply.
	 */
	private static final int ASYNC_GET_WALLET = 1;

	private TextView tv_wallet_goldcoin;
	private TextView tv_wallet_jifen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_wallet_layout);
		tv_wallet_goldcoin = (TextView) findViewById(R.id.tv_wallet_goldcoin);
		tv_wallet_jifen = (TextView) findViewById(R.id.tv_wallet_jifen);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume rather than onCreate means that coming back from recharge or a task
		// screen shows updated balances; the argument names the fields asked for.
		new GetWalletDataAsynctask(this, ASYNC_GET_WALLET).execute("goldcoin,jifen");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		case R.id.rl_wallet_recharge:
			startActivity(new Intent(this, RechargeCoinsActivity.class));
			break;
		case R.id.rl_wallet_earn:
			startActivity(new Intent(this, FreeEarnCoinActivity.class));
			break;
		case R.id.rl_wallet_goldlist:
			startActivity(new Intent(this, SetHelpActivity.class).putExtra("helpName", "GoldList"));
			break;
		case R.id.rl_wallet_pointlist:
			startActivity(new Intent(this, SetHelpActivity.class).putExtra("helpName", "PointList"));
			break;
		case R.id.rl_wallet_strategy:
			startActivity(new Intent(this, SetHelpActivity.class).putExtra("helpName", "makemoneystrategy"));
			break;
		default:
			break;
		}
	}

	@Override
	public void dobeforeAscTask(int taskID, Map<String, Object> paramMap) {
	}

	@Override
	public void doInAscTask(int taskID, Map<String, Object> paramMap) {
	}

	@Override
	public void doAfterAscTask(int taskID, Map<String, Object> paramMap) {
		JSONObject result = (JSONObject) paramMap.get("result");
		// A missing result leaves the old balances on screen.
		if (taskID == ASYNC_GET_WALLET && result != null) {
			// optString gives an empty string for a missing key, so a partial reply blanks that
			// balance.
			tv_wallet_goldcoin.setText(result.optString("goldcoin"));
			tv_wallet_jifen.setText(result.optString("jifen"));
		}
	}

	@Override
	public void doWhenCancelAscTask(int taskID, Map<String, Object> paramMap) {
	}
}
