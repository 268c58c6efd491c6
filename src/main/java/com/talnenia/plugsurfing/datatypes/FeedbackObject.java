package com.talnenia.plugsurfing.datatypes;

/**
 * One feedback question. Only id, type, question text, availability and error code have fields
 * here; the sample's answers and additional-input flags are not stored. questionAvailable is a
 * Boolean, so null means unset.
 */
public class FeedbackObject {
  /*
  <Feedback id="66a59995-a19b-4047-9385-c315a664f9f3" type="multipleChoice">
      <Question questionAvailable="true">Do u like plugsurfing @ """</Question>
      <Answer id="de7a22dc-e4fb-4f87-9d32-df2aafe507d4">Very Funny!</Answer>
      <Answer id="a5010673-9d60-4f98-8eec-a50da8b2bb96">Thats funny!</Answer>
      <Answer id="48b82c48-0df0-477d-87e0-5d6ac1a4a1af">Even more funny!</Answer>
      <Answer id="d24bc93a-4b3b-41f6-856e-36aa7c33527a">Mamama lookwhatiameatinghaha</Answer>
      <AdditionalInputRequired>true</AdditionalInputRequired>
      <MandatoryAdditionalInput>true</MandatoryAdditionalInput>
  </Feedback>
  $scope.feedback = {
  "id":"66a59995-a19b-4047-9385-c315a664f9f3",
  "type":"multipleChoice",
  "question":"Did you like plugsurfing @ """",
  "answers":[
  {"id":"de7a22dc-e4fb-4f87-9d32-df2aafe507d4","answer":"Very Funny!"},
  {"id":"a5010673-9d60-4f98-8eec-a50da8b2bb96","answer":"Thats funny!"}
  {"id":"48b82c48-0df0-477d-87e0-5d6ac1a4a1af","answer":"Even more funny!"},
  {"id":"d24bc93a-4b3b-41f6-856e-36aa7c33527a","answer":"Mamama lookwhatiameatinghaha"}
  ],
  "additionalInputRequired":true,
  "mandatEryAdditionalInput":true,
  "questionAvailable":true
  };

  */
  public Boolean questionAvailable;
  public String id, type, question, errorCode;
}
