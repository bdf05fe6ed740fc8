package com.fendatro.reporter.util;

/**
 * The base class of ReportUtil.
 */
public class MobileInfoUtil {
}
