/*
 * One price range for filtering; min and max are stored as given, with no check that min is at
 * most max.
 */
package br.com.tortevio.racco.modules.model;

import java.io.Serializable;

public class FilterPrice implements Serializable {

    public double min;
    public double max;

    public FilterPrice(double min, double max) {
        this.min = min;
        this.max = max;
    }

}
