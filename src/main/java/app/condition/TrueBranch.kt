package app.condition

//////////////////////////////////////////////////////////////////////////////////////////
//region TrueBranch
/**
 * 조건이 참(True)인 경우 다음 분기
 */
@SinceKotlin("1.3")
@MetadataMarker
interface TrueBranch : Expression
//endregion
