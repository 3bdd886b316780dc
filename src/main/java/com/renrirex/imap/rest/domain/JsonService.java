package com.renrirex.imap.rest.domain;

/**
 * One entry of a ServiceList.
 */
public class JsonService {
}
