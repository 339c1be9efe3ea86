/*
 * Copies pending transaction documents from each source into the target unchanged.
 */
package com.pelrovex.ml.tools.merge;

import com.pelrovex.ml.core.dao.system.center.PendingTransaction;

public class PendingTransactionMerger extends DirectMerger<PendingTransaction> {
}
