package com.tf.cvcalc.doc.formula;

import com.tf.cvcalc.base.formula.FormulaConstants;

/**
 * Static tests on formula token bytes. Operand codes from 0x20 up hold their class in bits 5 and
 * 6, so each family test accepts a base code plus 0x20 and plus 0x40. For example, Ref3d is 0x3A,
 * 0x5A or 0x7A. Since byte is signed, codes 0x80 and above are negative here.
 */
public class FormulaTokenKinds implements FormulaConstants {

   /**
    * Tests whether the token is a unary or binary operator.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is a unary or binary operator,
    * 		{@code false} otherwise
    */
   public static boolean isOperator(byte token) {
      // The unary and binary ranges together cover 3 to 20 without a gap.
      return isUnaryOperator(token) || isBinaryOperator(token);
   }

   /**
    * Tests whether the token is one of ptgUplus, ptgUminus, ptgPercent.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is one of ptgUplus, ptgUminus, ptgPercent,
    * 		{@code false} otherwise
    */
   public static boolean isUnaryOperator(byte token) {
      // 18..20 are 0x12..0x14.
      return token >= 18 && token <= 20;
   }

   /**
    * Tests whether the token is one of ptgAdd, ptgSub, ptgMul,
    * ptgDiv or ptgPower.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is one of ptgAdd, ptgSub, ptgMul,
    * 		ptgDiv or ptgPower, {@code false} otherwise
    */
   public static boolean isArithmeticOperator(byte token) {
      // This range lies inside the isBinaryOperator range.
      return token >= 3 && token <= 7;
   }

   /**
    * Tests whether the token is one of the comparison operators
    * ptgLt through ptgNe.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is one of the comparison operators
    * 		ptgLt through ptgNe, {@code false} otherwise
    */
   public static boolean isComparisonOperator(byte token) {
      // Code 8 sits between the arithmetic and comparison ranges and is matched only by
      // isBinaryOperator.
      return token >= 9 && token <= 14 ;
   }

   /**
    * Tests whether the token is one of the binary operators
    * ptgAdd through ptgRange.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is one of the binary operators
    * 		ptgAdd through ptgRange, {@code false} otherwise
    */
   public static boolean isBinaryOperator(byte token) {
      // 3..17 spans the arithmetic codes, code 8, the comparisons and 15..17.
      return token >= 3 && token <= 17;
   }

   /**
    * Tests whether the token is one of the operand tokens ptgMissArg
    * through ptgNum, except ptgAttr.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is one of the operand tokens ptgMissArg
    * 		through ptgNum except ptgAttr, {@code false} otherwise
    */
   public static boolean isOperandConstant(byte token) {
      // 22..31 is 0x16..0x1F; the one code skipped is 25 (0x19).
      return (token >= 22 && token <= 31 && token != 25) ;
   }

   /**
    * Tests whether the token is ptgFunc, ptgFuncV, or ptgFuncA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgFunc, ptgFuncV, or ptgFuncA,
    * 		{@code false} otherwise
    */
   public static boolean isFunc(byte token) {
      return (token == 33 || token == 65 || token == 97);
   }

   /**
    * Tests whether the token is ptgFuncVar, ptgFuncVarV, or ptgFuncVarA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgFuncVar, ptgFuncVarV, or ptgFuncVarA,
    * 		{@code false} otherwise
    */
   public static boolean isFuncVar(byte token) {
      return (token == 34 || token == 66 || token == 98);
   }

   /**
    * Tests whether the token is ptgRef, ptgRefV, or ptgRefA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgRef, ptgRefV, or ptgRefA,
    * 		{@code false} otherwise
    */
   public static boolean isRef(byte token) {
      return (token == 36 || token == 100 || token == 68);
   }

   /**
    * Tests whether the token is ptgRefN, ptgRefNV, or ptgRefNA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgRefN, ptgRefNV, or ptgRefNA,
    * 		{@code false} otherwise
    */
   public static boolean isRefN(byte token) {
      return (token == 44 || token == 108 || token == 76);
   }

   /**
    * Tests whether the token is ptgArea, ptgAreaV, or ptgAreaA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgArea, ptgAreaV, or ptgAreaA,
    * 		{@code false} otherwise
    */
   public static boolean isArea(byte token) {
      return (token == 37 || token == 101 || token == 69);
   }

   /**
    * Tests whether the token is ptgAreaN, ptgAreaNV, or ptgAreaNA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgAreaN, ptgAreaNV, or ptgAreaNA,
    * 		{@code false} otherwise
    */
   public static boolean isAreaN(byte token) {
      return (token == 45 || token == 109 || token == 77);
   }

   /**
    * Tests whether the token is ptgRef3d, ptgRef3dV, or ptgRef3dA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgRef3d, ptgRef3dV, or ptgRef3dA,
    * 		{@code false} otherwise
    */
   public static boolean isRef3d(byte token) {
      return (token == 58 || token == 122 || token == 90);
   }

   /**
    * Tests whether the token is ptgArea3d, ptgArea3dV, or ptgArea3dA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgArea3d, ptgArea3dV, or ptgArea3dA,
    * 		{@code false} otherwise
    */
   public static boolean isArea3d(byte token) {
      return (token == 59 || token == 123 || token == 91);
   }

   /**
    * Tests whether the token is ptgArray, ptgArrayV, or ptgArrayA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgArray, ptgArrayV, or ptgArrayA,
    * 		{@code false} otherwise
    */
   public static boolean isArray(byte token) {
      return (token == 32 || token == 96 || token == 64);
   }

   /**
    * Tests whether the token is ptgName, ptgNameV, or ptgNameA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgName, ptgNameV, or ptgNameA,
    * 		{@code false} otherwise
    */
   public static boolean isName(byte token) {
      return (token == 35 || token == 99 || token == 67);
   }

   /**
    * Tests whether the token is ptgNameX, ptgNameXV, or ptgNameXA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgNameX, ptgNameXV, or
    * 		ptgNameXA, {@code false} otherwise
    */
   public static boolean isNameX(byte token) {
      return (token == 57 || token == 121 || token == 89);
   }

   /**
    * Tests whether the token is ptgMemArea, ptgMemAreaV, or
    * ptgMemAreaA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemArea, ptgMemAreaV, or
    * 		ptgMemAreaA, {@code false} otherwise
    */
   public static boolean isMemArea(byte token) {

      return (token == 38 || token == 102 || token == 70);
   }

   /**
    * Tests whether the token is ptgMemErr, ptgMemErrV, or
    * ptgMemErrA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemErr, ptgMemErrV, or
    * 		ptgMemErrA, {@code false} otherwise
    */
   public static boolean isMemErr(byte token) {
      return (token == 39 || token == 103 || token == 71);
   }

   /**
    * Tests whether the token is ptgRefErr, ptgRefErrV, or
    * ptgRefErrA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgRefErr, ptgRefErrV, or
    * 		ptgRefErrA, {@code false} otherwise
    */
   public static boolean isRefErr(byte token) {
      return (token == 42 || token == 106 || token == 74);
   }

   /**
    * Tests whether the token is ptgAreaErr, ptgAreaErrV, or ptgAreaErrA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgAreaErr, ptgAreaErrV, or ptgAreaErrA,
    * 		{@code false} otherwise
    */
   public static boolean isAreaErr(byte token) {
      return (token == 43 || token == 107 |
	      token == 75);
   }

   /**
    * Tests whether the token is ptgNameX, ptgNameXV, or ptgNameXA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgNameX, ptgNameXV, or ptgNameXA,
    * 		{@code false} otherwise
    */
   public static boolean isExternalName(byte token) {
      // Accepts exactly the same codes as isNameX.
      return (token == 57 || token == 121 || token == 89);
   }

   /**
    * Tests whether the token is ptgRefErr3d, ptgRefErr3dV, or
    * ptgRefErr3dA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgRefErr3d, ptgRefErr3dV, or
    * 		ptgRefErr3dA, {@code false} otherwise
    */
   public static boolean isRefErr3d(byte token) {
      return ((token == 60) || (token == 124) ||
	      (token == 92));
   }

   /**
    * Tests whether the token is ptgAreaErr3d, ptgAreaErr3dV, or
    * ptgAreaErr3dA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgAreaErr3d, ptgAreaErr3dV, or
    * 		ptgAreaErr3dA, {@code false} otherwise
    */
   public static boolean isAreaErr3d(byte token) {
      return ((token == 61) || (token == 125) ||
	      (token == 93));
   }

   /**
    * Tests whether the token is ptgMemNoMem, ptgMemNoMemV, or
    * ptgMemNoMemA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemNoMem, ptgMemNoMemV, or
    * 		ptgMemNoMemA, {@code false} otherwise
    */
   public static boolean isMemNoMem(byte token) {

      return (token == 40 || token == 104 ||
	      token == 72);
   }

   /**
    * Tests whether the token is ptgMemFunc, ptgMemFuncV, or
    * ptgMemFuncA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemFunc, ptgMemFuncV, or
    * 		ptgMemFuncA, {@code false} otherwise
    */
   public static boolean isMemFunc(byte token) {

      return (token == 41 || token == 105 ||
	      token == 73);
   }

   /**
    * Tests whether a token is ptgMemAreaN, ptgMemAreaNV, or ptgMemAreaNA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemAreaN, ptgMemAreaNV, or
    * 		ptgMemAreaNA, {@code false} otherwise
    */
   public static boolean isMemAreaN(byte token) {
      return (token == 46 || token == 110 ||
		token == 78);
   }

   /**
    * Tests whether a token is ptgMemNoMemN, ptgMemNoMemNV, or ptgMemNoMemNA.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is ptgMemNoMemN, ptgMemNoMemNV, or
    * 		ptgMemNoMemNA, {@code false} otherwise
    */
   public static boolean isMemNoMemN(byte token) {
      return (token == 47 || token == 111 ||
		token == 79);
   }

   /**
    * Tests whether a token is a ptgMemFunc, ptgMemAreaN or ptgMemNoMemN token.
    *
    * @param token		the token to test
    * @return	{@code true} if the token is a ptgMemFunc, ptgMemAreaN or
    * 		ptgMemNoMemN token, {@code false} otherwise
    */
   public static boolean isMemExpression(byte token) {
      return isMemFunc(token) || isMemAreaN(token) || isMemNoMemN(token);
   }

   /**
    * Tests whether a token carries an operand class (reference, value or array).
    *
    * @param ptg		the token to test
    * @return	{@code true} if the token is 0x20 or above,
    * 		{@code false} otherwise
    */
   public static boolean hasOperandClass(byte ptg) {

      // Codes 0x00..0x1F fail this test, and so do negative bytes (0x80 and above).
      return (ptg >= 32);
   }

   /**
    * Tests whether a token is of reference or value class.
    *
    * @param ptg		the token to test
    * @return	{@code true} if the token is from 0x20 up to below 0x60,
    * 		{@code false} otherwise
    */
   public static boolean isReferenceOrValueClass(byte ptg) {

      // Accepts 0x20..0x5F, the first two class bands.
      return (ptg >= 32 && ptg < 96);
   }

   /**
    * Tests whether a token is at most ptgNe, or is ptgUminus or ptgUplus.
    *
    * @param ptg		the token to test
    * @return	{@code true} if the token is at most ptgNe, or is ptgUminus
    * 		or ptgUplus, {@code false} otherwise
    */
   public static boolean isValueOperator(byte ptg) {

      // Since byte is signed, every code from 0x80 up is negative and passes the <= 14 test, as do
      // 0, 1 and 2.
      return (ptg <= 14 || ptg == 19 || ptg == 18);
   }

   /**
    * Tests whether a token is ptgExp.
    */
   public static boolean isExp(byte ptg) {

      return (ptg == 1);
   }

   /**
    * Maps a value class token to the reference class base (0x20) and an
    * array class token to the value class base (0x40); other tokens give 0.
    */
   public static byte lowerOperandClass(byte arrPtg)
   {

     // Example: 0x5A gives 0x20 and 0x7A gives 0x40. The codes 0x20..0x3F, 0x5E, 0x5F, 0x7E, 0x7F
     // and all negative bytes give 0.
     if (arrPtg >= 0x40 && arrPtg <= 0x5D)
       return 0x20;
     else if (arrPtg >= 0x60 && arrPtg <= 0x7D)
       return 0x40;
     else
       return 0x0;
   }
}
