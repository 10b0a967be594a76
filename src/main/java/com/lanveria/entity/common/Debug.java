package com.lanveria.entity.common;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Debug {

	/** The stack trace of t as printStackTrace writes it. */
	public static String genStackTrace(Throwable t) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		t.printStackTrace(pw);
		// Flushed so that every line written reaches sw before it is read.
		pw.flush();
		return sw.toString();
	}
}
