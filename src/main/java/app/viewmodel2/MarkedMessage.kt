package app.viewmodel2

/**
 * A report row marked for deletion in ReportsList: the row's id and the profile run whose
 * messages ReportListViewModel.markForDelete deletes. Kept in a HashSet, so equal by value.
 */
data class MarkedMessage(val dataId: Int, val profileId: Int, val runId: Int)
