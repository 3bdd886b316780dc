package com.renrirex.imap.rest.service.domain;

/**
 * A time of day as the services send it.
 */
public class TimeObject {
}
