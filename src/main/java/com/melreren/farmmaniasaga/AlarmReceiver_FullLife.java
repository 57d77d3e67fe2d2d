package com.melreren.farmmaniasaga;

/*
 生命值達上限通知
 */
public class AlarmReceiver_FullLife extends AlarmReceiver {

}
