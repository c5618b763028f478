package com.example.valvirix.data

/**
 * Thrown when a category [label] is not among the provider's categories,
 * for instance because the provider has removed it.
 */
class UnknownCategoryException(val label: String) :
    IllegalStateException("unknown category \"$label\" — it may have been removed by the provider")
