package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region AndCondition
/**
 * 논리 AND 조건 연산을 나타내는 인터페이스
 */
@SinceKotlin("1.3")
@MetadataMarker
interface AndCondition : Condition
//endregion
