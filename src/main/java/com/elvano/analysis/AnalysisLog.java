package com.elvano.analysis;

import com.prinodor.gnms.base.GNMSLog;

/**
 * 类描述：分析 SDK 的日志，与 GNMSLog 是同一套开关（allowLog / allowDebug）和 initAdLog，
 * 静态成员全部继承自 GNMSLog
 */
public class AnalysisLog extends GNMSLog {
}
