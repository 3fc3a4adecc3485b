package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region OrCondition
/**
 * 논리 OR 조건 연산을 나타내는 인터페이스
 */
@SinceKotlin("1.3")
@MetadataMarker
interface OrCondition : Condition
//endregion
