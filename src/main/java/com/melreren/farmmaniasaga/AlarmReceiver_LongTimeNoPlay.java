package com.melreren.farmmaniasaga;

/*
 長時間未登入通知
 */
public class AlarmReceiver_LongTimeNoPlay extends AlarmReceiver {

}
