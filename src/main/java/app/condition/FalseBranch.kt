package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region FalseBranch
/**
 * 조건이 거짓(False)인 경우 다음 분기
 */
@SinceKotlin("1.3")
@MetadataMarker
interface FalseBranch : Expression
//endregion
