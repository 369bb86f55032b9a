/*
 * Holds only a Pagination field, which stays null until a caller assigns it.
 */
package br.com.tortevio.racco.modules.model.request;

import br.com.tortevio.racco.modules.util.Pagination;

public class FilterRequest {
    public Pagination pagination;

    public FilterRequest() {
    }

}
