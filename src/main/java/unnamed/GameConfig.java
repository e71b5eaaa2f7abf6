/*
 * Keeps the game's saved settings in one RMS record store, packed into record 1 as a progress int,
 * a best-score int and a comma-separated string of ints. The single instance loads record 1 when
 * it is first requested, or writes a default record if the store is empty. After that, each setter
 * changes the field in memory and immediately overwrites record 1 through writeRecord. Failures
 * are never thrown to callers; they are gathered as text and sent to DebugLog.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏数据RMS设置和读取类
 */
public final class GameConfig {
	/**
	 * Static, so the store opened by the first constructor call is reused. Null here means opening
	 * failed, and writeRecord then refuses to save.
	 */
	private static RecordStore recordStore = null; // RMS的RecordStore对象
	private String recordStoreName = "HQXBGAMECONFIG"; // RecordStore名称

	/**
	 * The following are fixed part for configuration records.
	 */
	private int progress = 0; // 任务进度
	private int bestScore = 0; // 成绩

	// The following are string token-ed fixed part for configuration records.
	private String configValues = "0,0,0,0,0,0,0,0,0"; // 以逗号分隔的整型配置值

	/**
	 * 构造函数
	 */
	private GameConfig() {

		// Messages from each failing step are appended here one per line and logged once in the
		// finally block. Fields not yet read when a read fails keep their default values.
		String errMessage = "";

		try {

			if (recordStore == null) {
				recordStore = RecordStore
						.openRecordStore(recordStoreName, true);
			}
			// Any record at all counts as an existing save. Only record 1 is read, in the order
			// writeRecord writes it: int, int, UTF string.
			int recordNumbers = recordStore.getNumRecords();
			if (recordNumbers > 0) {
				try {
					// Process.
					ByteArrayInputStream byteArr = new ByteArrayInputStream(
							recordStore.getRecord(1));
					DataInputStream dataInputStream = new DataInputStream(
							byteArr);
					progress = dataInputStream.readInt();
					bestScore = dataInputStream.readInt();
					configValues = dataInputStream.readUTF();
					dataInputStream.close();
					byteArr.close();
				}

				catch (RecordStoreNotOpenException rsnoe) {
					errMessage += rsnoe.getMessage() + "\n";
				}

				catch (InvalidRecordIDException irie) {
					errMessage += irie.getMessage() + "\n";
				}

				catch (RecordStoreException rte) {
					errMessage += rte.getMessage() + "\n";
				}

				catch (IOException ioe) {
					errMessage += ioe.getMessage() + "\n";
				}

			} else {
				// For an empty store, the defaults are added as the first record, so later
				// setRecord(1, ...) calls have a record to overwrite.
				writeRecord(true);
			}
		} catch (RecordStoreFullException rsfe) {
			errMessage += rsfe.getMessage() + "\n";
		} catch (RecordStoreNotFoundException rsnfe) {
			errMessage += rsnfe.getMessage() + "\n";
		} catch (RecordStoreException rte) {
			errMessage += rte.getMessage() + "\n";
		}

		finally {
			if (!errMessage.trim().equals("")) {
				DebugLog.log("GAMECONFIG.java RMS : " + errMessage);
			}
		}
	}

	/** Singleton design pattern. */
	private static GameConfig instance = null;

	/**
	 * 获取单例对象GameConfig
	 * 
	 * @return GameConfig
	 */
	public static GameConfig getInstance() {
		if (instance == null) {
			instance = new GameConfig();
		}
		return instance;
	}

	/**
	 * 最后的统一保存RMS操作，任何修改都需要最后覆盖式保存。
	 */
	private void writeRecord(boolean addNew) {
		// addNew true appends and is called only for an empty store; false overwrites record 1. A
		// null store is turned into a RecordStoreNotOpenException, so it is reported through the
		// same catch and log path as RMS errors.
		String errMessage = "";

		try {

			// writeRecord
			ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
			DataOutputStream dataOutputStream = new DataOutputStream(
					byteOutputStream);
			dataOutputStream.writeInt(progress);
			dataOutputStream.writeInt(bestScore);
			dataOutputStream.writeUTF(configValues);

			byte[] info = byteOutputStream.toByteArray();
			if (recordStore == null) { // 打开失败时不能保存
				throw new RecordStoreNotOpenException(recordStoreName);
			}
			if (addNew) {
				recordStore.addRecord(info, 0, info.length);
			} else {
				recordStore.setRecord(1, info, 0, info.length);
			}

			dataOutputStream.close();
			byteOutputStream.close();

		} catch (IOException ioe) {
			errMessage += ioe.getMessage() + "\n";
		}

		catch (RecordStoreNotOpenException rsnoe) {
			errMessage += rsnoe.getMessage() + "\n";
		}

		catch (RecordStoreFullException rsfe) {
			errMessage += rsfe.getMessage() + "\n";
		}

		catch (RecordStoreException rte) {
			errMessage += rte.getMessage() + "\n";
		} finally {
			// The current values are logged on every call, whether or not the save succeeded.
			DebugLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			DebugLog.log("" + progress);
			DebugLog.log("" + bestScore);
			DebugLog.log(configValues);
			DebugLog.log("==DB====DB====DB====DB====DB====DB====DB====DB====DB==");
			if (!errMessage.trim().equals("")) {
				DebugLog.log("GAMECONFIG.java save : " + errMessage);
			}
		}
	}

	/**
	 * 重设RMS数据
	 */
	public final void reset() {
		try {
			progress = 0;
			bestScore = 0; 
			configValues = "0,0,0,0,0,0,0,0,0";
			writeRecord(false); // false for not add new

		} catch (Exception ex) {
			DebugLog.log(ex.getMessage());
		}

	}

	/*======================================================================================

	                                        String parts

	=======================================================================================*/

	/**
	 * 获得配置值
	 * 
	 * @return 配置值数组
	 */
	public final int[] getValues() {
		// Splits configValues on commas by hand and keeps empty pieces. For example, "4,,7" gives
		// "4", "", "7", and the empty token makes Integer.parseInt throw NumberFormatException.
		// The default string yields nine zeros.
		Vector nodes = new Vector();
		String content = configValues;
		String delimeter = ",";

		// Add the tokens to the vector

		int beginIndex = 0;
		int len = delimeter.length();

		while (content.indexOf(delimeter, beginIndex) >= beginIndex) {
			int end = content.indexOf(delimeter, beginIndex);
			if (end == beginIndex) {
				nodes.addElement("");
			} else {
				nodes.addElement(content.substring(beginIndex, end));
			}
			beginIndex = end + len;
		}

		// Text after the last comma becomes the final token; a trailing comma gives an empty final
		// token.
		if (beginIndex < content.length()) {
			nodes.addElement(content.substring(beginIndex));
		} else {
			nodes.addElement("");
		}

		// Copy tokens into a String array

		String[] tokens = new String[nodes.size()];
		nodes.copyInto(tokens);

		int[] data = new int[tokens.length];
		for (int i = 0; i < data.length; i++) {
			data[i] = Integer.parseInt(tokens[i]);
		}

		return data;
	}

	/**
	 * 设置基本配置信息
	 * 
	 * @param values
	 *            配置值数组
	 */
	public final void setValues(int[] values) {
		// values needs at least one element. For example, {3,0,12} builds "3,0,12," and the
		// substring drops the last comma. An empty array leaves "", and substring(0, -1) throws
		// before anything is saved.
		String val = "";
		for (int i = 0; i < values.length; i++) {
			val += values[i] + ",";
		}
		val = val.substring(0, val.length() - 1);
		configValues = val;
		writeRecord(false); // false for not add new
	}

	public final int getProgress() {
		return progress;
	}
	public final void setProgress(int progress) {
		this.progress = progress;
		writeRecord(false); // false for not add new
	}

}
