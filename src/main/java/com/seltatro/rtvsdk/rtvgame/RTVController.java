/*
 * Flattens every player's key map into rows held in two parallel lists: row r shows position
 * positions.get(r) of maps.get(r). Clicking a row sets waiting and redraws the list. The dialog's
 * key listener then binds the next released key of that map's device, and fillRows redraws all
 * labels after each change.
 */
package com.seltatro.rtvsdk.rtvgame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.seltatro.rtvsdk.keys.RTVKey;
import com.seltatro.rtvsdk.keys.RTVKeyMap;
import com.seltatro.rtvsdk.util.Callback;
import com.seltatro.rtvsdk.util.Querier;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller config: lists every player's key map, one row per function key. Choosing a row binds
 * the next key pressed on that player's device to it. OK keeps the maps in their file and reports
 * true; cancel reports false.
 */
public class RTVController {
	private final List<RTVKeyMap> maps = new ArrayList<>();
	private final List<Integer> positions = new ArrayList<>();
	private ArrayAdapter<String> rows;

	/** Row being rebound, or -1. */
	private int waiting = -1;

	public RTVController(RTVGameApi gameApi) {
	}

	public void showController(Querier querier, final Callback callback) {
		final Activity activity;
		try {
			activity = (Activity) querier.query("context");
		} catch (Querier.NoKeyException e) {
			callback.done(false, e);
			return;
		}
		// Players are read from 1 until getKeyMap returns null. For example, two players with
		// three keys each give rows 0 to 2 for player 1 and rows 3 to 5 for player 2, with
		// positions 0, 1, 2 in both.
		for (int i = 1; RTVKeyMap.getKeyMap(i) != null; i++) {
			for (int j = 0; j < RTVKeyMap.getKeyMap(i).getKeyCount(); j++) {
				maps.add(RTVKeyMap.getKeyMap(i));
				positions.add(j);
			}
		}
		rows = new ArrayAdapter<>(activity, android.R.layout.select_dialog_item);
		fillRows(activity);
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle("手柄配置")
				.setAdapter(rows, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The callback's result is whatever serialize returns.
						callback.done(RTVKeyMap.serialize(activity), null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.done(false, null);
					}
				})
				.create();
		// This replaces any item listener from the builder, so a click marks the row without
		// dismissing the dialog.
		dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int row, long id) {
				waiting = row;
				fillRows(activity);
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// When nothing is waiting, keys are left to the dialog, so navigation and Back
				// work as usual.
				if (waiting < 0) {
					return false;
				}
				RTVKey key = maps.get(waiting).getBindedDevice().findKey(event);
				// While a row is waiting every key is consumed, Back included. Key-down events and
				// keys the bound device does not know change nothing.
				if (event.getAction() == KeyEvent.ACTION_UP && key != null) {
					// A key serves one function only, so it leaves its old row.
					maps.get(waiting).clearKey(key);
					maps.get(waiting).setKey(positions.get(waiting), key);
					waiting = -1;
					fillRows(activity);
				}
				return true;
			}
		});
		dialog.show();
	}

	private void fillRows(Activity activity) {
		rows.clear();
		for (int row = 0; row < maps.size(); row++) {
			RTVKeyMap map = maps.get(row);
			rows.add(map.getName(activity) + "  " + map.getKeyFuncLabel(activity, positions.get(row)) + "："
					+ (row == waiting ? "请按键" : map.getKeyKeyLabel(activity, positions.get(row))));
		}
	}
}
