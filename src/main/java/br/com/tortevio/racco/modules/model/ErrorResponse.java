/*
 * Wraps the single msg string of an error body.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    public String msg;
}
