/*
 * Adds nothing to BasicFilter: it draws its input with the base shader and passes the result to
 * its targets.
 */
package project.android.imageprocessing.b.b;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * Tail of a render chain: hands its input on unchanged to the endpoints.
 */
public class PassThroughFilter extends BasicFilter {

    public PassThroughFilter() {
        super();
    }
}
