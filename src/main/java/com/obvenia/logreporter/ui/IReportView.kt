/*
 * The two steps a report screen provides: attach a view model, observe its state.
 */
package com.obvenia.logreporter.ui

/**
 * A screen that drives a report through a ReportViewModel and shows its states.
 */
interface IReportView {
    fun attachViewModel(clazz: Class<ReportViewModel>)

    fun observeState()
}
