/*
 * Holds a ticket response whose getState translates the raw status before callers see it: 200
 * stays 200, 304 becomes 20001, and every other value, including an unset 0, becomes 10103.
 */
package com.norveza.model.bean.gson;

import java.io.Serializable;

public class DouTicketInfo implements Serializable {
    private static final long serialVersionUID = 2539727218621140510L;

    private static final int SUCCESS = 200;
	private static final int NEED_LOGIN = 304;

    private String message;
    private int state;

    private DouTicketData data;

    public String getMessage() {
		return message;
	}

	public int getState() {
		if (state == SUCCESS) {
			return 200;
		} else if (state == NEED_LOGIN) {
			return 20001;
		}
		return 10103;
	}

	public DouTicketData getData() {
		return data;
	}

}
