/*
 * Pig UDF that unwraps a nested bag. It expects exactly one field holding a tuple and returns that
 * inner tuple's first field when that field is a bag. Any other shape yields an empty bag.
 */
package org.cydanor.libs.parser;

import java.io.IOException;

import org.apache.pig.EvalFunc;
import org.apache.pig.data.BagFactory;
import org.apache.pig.data.DataBag;
import org.apache.pig.data.Tuple;
import org.apache.pig.data.TupleFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractAdResponseofCASChannel extends EvalFunc<DataBag> {
    private static final Logger LOG = LoggerFactory
            .getLogger(ExtractAdResponseofCASChannel.class);

    TupleFactory mTupleFactory = TupleFactory.getInstance();
    BagFactory mBagFactory = BagFactory.getInstance();


    public ExtractAdResponseofCASChannel() {
    }

    /**
     * Pig calls the exec method for each tuple
     */
    @Override
    public DataBag exec(final Tuple input) throws IOException {
        final DataBag outputBag = mBagFactory.newDefaultBag();
        if (input != null && input.size() == 1) {
            try {

                // A field 0 that is null or not a tuple throws here. The catch logs only the
                // message and returns the empty bag.
                final Object object = ((Tuple) input.get(0)).get(0);
                if (!(object instanceof DataBag)) {
                    return outputBag;
                }
                // Returns the inner bag object itself rather than a copy.
                return (DataBag) object;
            } catch (Exception e) {
                LOG.error(e.getMessage());
            }
        }
        return outputBag;
    }
}
