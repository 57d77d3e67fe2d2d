package com.melreren.farmmaniasaga;

/*
 農場收穫的提示推播
 */
public class AlarmReceiver_Farm extends AlarmReceiver {

}
