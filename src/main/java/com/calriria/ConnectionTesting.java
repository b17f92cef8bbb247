/*
 * Tracks health statistics for a stream of service messages: how many were sent and received, the
 * total and maximum round-trip times, and how many were lost in a row. Each onReceiveMessage call
 * records the round-trip time, clears the loss streak and feeds the time into two AveValues
 * objects whose results are averaged into mAvePing. incrementLostMessagesInSequenceValue reports
 * whether the loss streak is still within POSSIBLE_LOST_IN_SEQUENCE. reset returns every counter
 * to its starting state.
 */
package com.calriria;

import android.os.SystemClock;

public class ConnectionTesting {
	public static final long TIME_OUT = 4000;
	public static final int POSSIBLE_LOST_IN_SEQUENCE = 8;	
	
	private int mSentServiceMessages = 0;
	private int mReceivedServiceMessages = 0;
	private int mLostMessagesInSequence = 0;
	private long mTotalSendReceiveTime = 0;
	private long mMaxSendReceiveTime = 0;
	private AveValues mShortPing = new AveValues(3);
	private AveValues mLongPing = new AveValues(6);	
	/**
	 * Float.MAX_VALUE means no message has been received since construction or the last reset.
	 */
	private float mAvePing = Float.MAX_VALUE;
	private long mLastReceiveMessageTime = 0;
	
	public void reset() {
		mSentServiceMessages = 0;
		mReceivedServiceMessages = 0;
		mLostMessagesInSequence = 0;
		mTotalSendReceiveTime = 0;
		mMaxSendReceiveTime = 0;
		mLastReceiveMessageTime = 0;
		mAvePing = Float.MAX_VALUE;
		mShortPing.disable();
		mLongPing.disable();
	}
	
	public void onReceiveMessage(String message) {
		mLastReceiveMessageTime = SystemClock.elapsedRealtime();
		// Round-trip time is the receive moment minus the time ActionEngine gives for this
		// message, on the same elapsedRealtime clock.
		long sendReceiveTime = mLastReceiveMessageTime - ActionEngine.getSendReceiveTime(message);
		if (sendReceiveTime > mMaxSendReceiveTime)
			mMaxSendReceiveTime = sendReceiveTime;
		mTotalSendReceiveTime += sendReceiveTime;
		
		// increment received service messages counter
		mReceivedServiceMessages +=1;
		
		// reset the lost in sequence counter
		mLostMessagesInSequence = 0;
		
		// recalculate the last ping
		mShortPing.addValue(sendReceiveTime);
		mLongPing.addValue(sendReceiveTime);
		mAvePing = (mShortPing.getValueAlways() + mLongPing.getValueAlways())/2;
	}
	
	public void incrementSentServiceValue() {
		mSentServiceMessages += 1;	
	}
	
	public int getTotalReceivedServicedMessages() {
		return mReceivedServiceMessages;
	}
	
	public int getTotalSentServicedMessages() {
		return mSentServiceMessages;
	}
	
	public long getTotalSentReceivedTime() {
		return mTotalSendReceiveTime;
	}

	public long getMaxSentReceivedTime() {
		return mMaxSendReceiveTime;
	}
	
	public boolean incrementLostMessagesInSequenceValue() {
		mLostMessagesInSequence += 1;
		// With the limit of 8, calls one to eight return true and the ninth consecutive call
		// without a receive returns false.
		return mLostMessagesInSequence <= POSSIBLE_LOST_IN_SEQUENCE;
	}
	
	public float getAvePing() {
		return mAvePing;
	}
}
