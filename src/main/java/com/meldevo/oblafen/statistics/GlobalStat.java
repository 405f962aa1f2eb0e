package com.meldevo.oblafen.statistics;

/**
 * One statistics report: its type and text, with the time it was made. toString gives the line
 * that is uploaded, e.g. "1700000000000;3;call ended\n".
 */
class GlobalStat {

	final int type;
	final String text;
	final long timestamp;

	GlobalStat(int type, String text) {
		this.type = type;
		this.text = text;
		this.timestamp = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return timestamp + ";" + type + ";" + (text == null ? "" : text.replace('\n', ' ')) + "\n";
	}
}
