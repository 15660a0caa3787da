package functions

typealias TwoArgFunction = Function2<Any?, Any?, Any?>
