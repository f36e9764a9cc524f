/*
 * Encodes and decodes standard Base64. INDEX is the reverse of ALPHABET, built once at class load,
 * with -1 marking characters that are not digits. encode packs each 3 bytes into 4 six-bit digits
 * and pads the tail with "=". decode skips whitespace, rejects anything else outside the alphabet
 * and rebuilds bytes from groups of 4 digits.
 */
package com.chinamobile.shandong.pay.alipay;

/**
 * 标准 Base64（RFC 4648 字母表，带"="补位，不换行）
 */
public final class Base64 {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Covers only ASCII, which is why decode checks c against 128 before indexing.
	 */
	private static final int[] INDEX = new int[128];

	static {
		for (int i = 0; i < INDEX.length; i++) {
			INDEX[i] = -1;
		}
		for (int i = 0; i < ALPHABET.length; i++) {
			INDEX[ALPHABET[i]] = i;
		}
	}

	private Base64() {
	}

	/**
	 * 编码，输入为 null 时返回 null
	 */
	public static String encode(byte[] data) {
		if (data == null) {
			return null;
		}
		// Exact output length: 4 characters per started 3-byte group, e.g. 4 bytes give (4+2)/3*4
		// = 8.
		StringBuilder sb = new StringBuilder((data.length + 2) / 3 * 4);
		int i = 0;
		while (i + 3 <= data.length) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8) | (data[i + 2] & 0xff);
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append(ALPHABET[(n >> 6) & 0x3f]);
			sb.append(ALPHABET[n & 0x3f]);
			i += 3;
		}
		// One or two leftover bytes give 2 or 3 digits followed by "==" or "=".
		int rest = data.length - i;
		if (rest == 1) {
			int n = (data[i] & 0xff) << 16;
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append("==");
		} else if (rest == 2) {
			int n = ((data[i] & 0xff) << 16) | ((data[i + 1] & 0xff) << 8);
			sb.append(ALPHABET[(n >> 18) & 0x3f]);
			sb.append(ALPHABET[(n >> 12) & 0x3f]);
			sb.append(ALPHABET[(n >> 6) & 0x3f]);
			sb.append('=');
		}
		return sb.toString();
	}

	/**
	 * 解码，忽略空白字符；输入为 null 或含非法字符时返回 null
	 */
	public static byte[] decode(String s) {
		if (s == null) {
			return null;
		}
		int[] values = new int[s.length()];
		int count = 0;
		int pad = 0;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == ' ' || c == '\r' || c == '\n' || c == '\t') {
				continue;
			}
			if (c == '=') {
				pad++;
				continue;
			}
			// Padding may only end the input, so a digit after "=" fails.
			if (pad > 0 || c >= 128 || INDEX[c] < 0) {
				return null;
			}
			values[count++] = INDEX[c];
		}
		// A single leftover digit holds only 6 bits, less than a byte, so it is rejected; padding
		// is counted but not checked against the length, so unpadded input also decodes.
		if (count % 4 == 1 || pad > 2) {
			return null;
		}
		// Each full group gives 3 bytes and a tail of 2 or 3 digits gives 1 or 2, e.g. 10 digits
		// give 2*3+1 = 7 bytes.
		int outLen = count / 4 * 3 + (count % 4 == 0 ? 0 : count % 4 - 1);
		byte[] out = new byte[outLen];
		int o = 0;
		int i = 0;
		while (i + 4 <= count) {
			int n = (values[i] << 18) | (values[i + 1] << 12) | (values[i + 2] << 6) | values[i + 3];
			out[o++] = (byte) (n >> 16);
			out[o++] = (byte) (n >> 8);
			out[o++] = (byte) n;
			i += 4;
		}
		int rest = count - i;
		if (rest == 2) {
			int n = (values[i] << 18) | (values[i + 1] << 12);
			out[o++] = (byte) (n >> 16);
		} else if (rest == 3) {
			int n = (values[i] << 18) | (values[i + 1] << 12) | (values[i + 2] << 6);
			out[o++] = (byte) (n >> 16);
			out[o++] = (byte) (n >> 8);
		}
		return out;
	}
}
