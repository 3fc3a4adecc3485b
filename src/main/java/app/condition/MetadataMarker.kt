package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region MetadataMarker
/**
 * 사용 시 opt-in이 필요한 선언을 표시하는 어노테이션.
 * @see [TrueBranch], [FalseBranch], [Expression], [app.condition.Condition]
 */
@MustBeDocumented
@SinceKotlin("1.3")
@Retention(AnnotationRetention.BINARY)
@RequiresOptIn
annotation class MetadataMarker
//endregion
