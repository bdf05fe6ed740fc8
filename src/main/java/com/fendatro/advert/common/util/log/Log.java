package com.fendatro.advert.common.util.log;

/**
 * The advert module's log: the SDK's log, written to Android's log.
 */
public class Log extends com.fendatro.sdk.log.Log {
}
