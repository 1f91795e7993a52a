/*
 * A callback pair for an import: repeated percent updates through onProgress, then a closing
 * onFinish carrying three lists of line numbers.
 */
package com.zalneren.callsautoresponder.service;

import java.util.ArrayList;

/**
 * Progress of an import in percent, then its end: error code 0 when every line was imported, and
 * the numbers of the lines imported, of the lines that failed and of the lines skipped.
 */
public interface ProcessListener {
    void onProgress(int percent);

    void onFinish(int errorCode, ArrayList<Integer> importedLines, ArrayList<Integer> failedLines, ArrayList<Integer> skippedLines);
}
