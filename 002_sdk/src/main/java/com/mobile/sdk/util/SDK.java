/*
 * Keeps one process-wide error code in a static field, set directly or by translating a DVR status
 * code through a fixed table; getLastError returns whatever was stored last.
 */
package com.mobile.sdk.util;

public class SDK {

	/**
	 * Static state shared by all callers; it starts at 0 until a set call stores another code.
	 */
	private static int lastError = 0;

	public static int getLastError() {
		return lastError;
	}

	public static void SetLastError(int iError) {
		lastError = iError;
	}

	// Maps a status code reported by the DVR to the SDK's own error code
	public static void SetDVRLastError(int dvrError) {
		// Codes missing from the table leave lastError as it was; some map many-to-one, e.g. 9 and
		// 10 both give 16, 34 and 35 both give 55, and status 1 gives 0.
		switch (dvrError) {
		case 14:
			SetLastError(11);
			break;
		case 16:
			SetLastError(22);
			break;
		case 6:
			SetLastError(6);
			break;
		case 7:
			SetLastError(4);
			break;
		case 3:
			SetLastError(1);
			break;
		case 8:
			SetLastError(15);
			break;
		case 12:
			SetLastError(19);
			break;
		case 22:
			SetLastError(48);
			break;
		case 49:
			SetLastError(79);
			break;
		case 17:
			SetLastError(14);
			break;
		case 32:
			SetLastError(28);
			break;
		case 33:
			SetLastError(29);
			break;
		case 11:
			SetLastError(20);
			break;
		case 5:
			SetLastError(13);
			break;
		case 1:
			SetLastError(0);
			break;
		case 15:
			SetLastError(18);
			break;
		case 9:
			SetLastError(16);
			break;
		case 10:
			SetLastError(16);
			break;
		case 4:
			SetLastError(2);
			break;
		case 30:
			SetLastError(47);
			break;
		case 13:
			SetLastError(23);
			break;
		case 52:
			SetLastError(82);
			break;
		case 23:
			SetLastError(49);
			break;
		case 31:
			SetLastError(52);
			break;
		case 18:
			SetLastError(5);
			break;
		case 34:
			SetLastError(55);
			break;
		case 35:
			SetLastError(55);
			break;
		case 36:
			SetLastError(56);
			break;
		case 37:
			SetLastError(54);
			break;
		case 38:
			SetLastError(57);
			break;
		case 48:
			SetLastError(78);
			break;
		case 50:
			SetLastError(80);
			break;
		case 51:
			SetLastError(81);
			break;
		case 53:
			SetLastError(83);
			break;
		}
	}
}
