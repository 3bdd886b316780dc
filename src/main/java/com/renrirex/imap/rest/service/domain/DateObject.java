package com.renrirex.imap.rest.service.domain;

/**
 * A date as the services send it.
 */
public class DateObject {
}
